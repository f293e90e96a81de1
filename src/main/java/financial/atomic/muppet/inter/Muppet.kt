/*
 * Declares the entry point that launches browsers, finds pages by handle and injects pages.
 */
package financial.atomic.muppet.inter

public interface Muppet<T> {
    public fun launch(factory: Browser.Factory<T>): Browser<T>
    public fun getPage(handle: String): Page<T>?
    public fun inject(page: Page<out T>, factory: Browser.Factory<T>)
}
