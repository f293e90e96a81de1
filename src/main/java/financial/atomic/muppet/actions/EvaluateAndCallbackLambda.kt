package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Evaluates the script on the page and passes the result to the callback on the main thread.
class EvaluateAndCallbackLambda(
    private val page: Page,
    private val script: String,
    private val callback: (result: String?) -> Unit
) {

    /**
     * The evaluation is awaited on the caller's context; only the callback runs on Main, and it
     * may receive null.
     */
    suspend operator fun invoke() {
            val result = page.evaluate(script).await()
            withContext(Dispatchers.Main) { callback(result) }
    }
}
