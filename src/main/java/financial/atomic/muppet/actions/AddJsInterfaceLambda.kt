/*
 * Registers the bridge object under the given name through addJavascriptInterface on the page's
 * _wv.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class AddJsInterfaceLambda(
    private val page: Page,
    private val bridge: Any,
    private val name: String
) {
    suspend operator fun invoke() = page._wv.addJavascriptInterface(bridge, name)
}
