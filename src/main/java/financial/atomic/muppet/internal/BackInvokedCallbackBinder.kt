package financial.atomic.muppet.internal

import android.os.Build
import android.view.View
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

/**
 * Manages the API-33+ back callback hook on the host [android.app.Activity]'s
 * `OnBackInvokedDispatcher`, resolved via [findHostActivity].
 *
 * Owned state:
 *
 * - The registered [android.window.OnBackInvokedCallback] handle, kept
 *  as `Any?` and cast back to the typed handle inside the API-33 guard at
 *  unregister time.
 *
 * Dispatch on `Build.VERSION.SDK_INT` lives inside [register] /
 * [unregister] so callers stay version-agnostic; pre-API-33 the binder
 * no-ops both halves.
 */
internal class BackInvokedCallbackBinder {
    private var callback: Any? = null

    /**
     * Register [onBack] as the back callback on the host activity reachable
     * from [host]. No-op when:
     *
     * - The device is pre-Tiramisu (`Build.VERSION.SDK_INT < 33`).
     * - No activity is reachable from [host].
     *
     * A previous [register] is not unregistered here; callers that need to
     * swap handlers must [unregister] first.
     */
    fun register(
        host: View,
        onBack: () -> Unit,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val activity = findHostActivity(host) ?: return
        // The wrapper calls onBack lazily, so the lambda passed in is used at the time of each
        // back press.
        val cb = OnBackInvokedCallback { onBack() }
        activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
            cb,
        )
        // Only the latest handle is stored; a second register without unregister leaves the first
        // callback registered and no longer reachable here.
        callback = cb
    }

    /**
     * Unregister the previously-registered callback. No-op when:
     *
     * - The device is pre-Tiramisu (matches [register]'s guard).
     * - No callback was previously registered.
     *
     * If no activity is reachable from [host] any more, the stored callback
     * is still cleared.
     */
    fun unregister(host: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        // The safe cast returns when nothing is stored, so unregistering twice is a no-op.
        val cb = callback as? OnBackInvokedCallback ?: return
        findHostActivity(host)?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(cb)
        // Cleared even when no activity was found, so a later register starts from an empty state.
        callback = null
    }
}
