/*
 * Declares a browser that creates and lists pages and emits events; a Factory builds one from a
 * Muppet.
 */
package financial.atomic.muppet.inter

public interface Browser<T>: Emitter<Any> {
    public fun interface Factory<T> {
        public fun create(muppet: Muppet<T>): Browser<T>
    }

    public suspend fun close()
    public suspend fun newPage(): Page<out T>
    public suspend fun newPage(factory: Page.Factory<T>): Page<out T>
    /**
     * These overloads differ only in how the new page is built.
     */
    public suspend fun newPage(factory: (Browser<T>) -> Page<out T>): Page<out T>

    public fun pages(): List<Page<T>?>
    public fun handle(): String
}
