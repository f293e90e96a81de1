/*
 * Waits delayMillis, then tries to settle a pending goto result as false, and reports a timeout
 * failure only when this task settled it.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.OperationFailure
import financial.atomic.muppet.impl.emitOperationFailed
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

class TimeoutFailureTask(private val delayMillis: Long, private val deferred: CompletableDeferred<Boolean>, private val page: Page, private val data: String) {
  suspend fun run() {
    delay(delayMillis)
    // If the deferred was already completed elsewhere, complete returns false and nothing is
    // emitted.
    if (deferred.complete(false)) {
      page.emitOperationFailed(
        OperationFailure(
          OperationFailure.Operation.goto_,
          OperationFailure.Kind.timeout,
          data = data,
          timeoutMs = delayMillis,
        ),
      )
    }
  }
}
