package financial.atomic.muppet.internal

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewParent

/**
 * Walks up the view tree (and then up the context tree) from a [View] looking for
 * the framework [Activity] hosting this view.
 *
 * Two-phase lookup:
 *
 * 1. Walk up `view.parent` chain. Stops at the first ancestor View whose
 *  context is an Activity (or ContextWrapper peeling to one).
 * 2. Fallback: peel the view's own context.
 *
 * Returns `null` when no Activity context is reachable.
 */
internal fun findHostActivity(view: View): Activity? {
    // Phase 1 — walk up the view tree. Each ancestor View's context
    // peels to an Activity via baseContext; first hit returns.
    var current: ViewParent? = view.parent
    while (current != null) {
        if (current is View) {
            var ctx: Context? = current.context
            // Loops through ContextWrapper layers, since a view's context may wrap the Activity
            // rather than be it.
            while (ctx is ContextWrapper) {
                if (ctx is Activity) return ctx
                ctx = ctx.baseContext
            }
        }
        // Ancestors whose context does not reach an Activity are skipped, and the walk carries on
        // up to the root.
        current = current.parent
    }

    // Phase 2 — fallback to the view's own context.
    var ownCtx: Context? = view.context
    // The view itself is checked last; this also covers a view that has no parent.
    while (ownCtx is ContextWrapper) {
        if (ownCtx is Activity) return ownCtx
        ownCtx = ownCtx.baseContext
    }
    return null
}
