/*
 * Emits the progress event, with the integer as its decimal string, e.g. 42 becomes "42".
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

class ProgressEmitLambda(
    private val page: Page,
    private val value: Int
) {
    suspend operator fun invoke() = page.emit(Event.progress, value.toString())
}
