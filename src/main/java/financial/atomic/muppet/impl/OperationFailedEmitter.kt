/*
 * Emits a failure as JSON under the page's operation-failed event type.
 */
package financial.atomic.muppet.impl

import financial.atomic.muppet.Emitter

internal suspend fun Emitter<Any>.emitOperationFailed(failure: OperationFailure) {
    emit(Page.Event.operationFailed, failure.toJson())
}
