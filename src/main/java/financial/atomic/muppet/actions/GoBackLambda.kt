/*
 * Steps back in _wv history only when canGoBack reports true.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class GoBackLambda(
    private val page: Page
) {
    suspend operator fun invoke() {
        if (page._wv.canGoBack()) page._wv.goBack()
    }
}
