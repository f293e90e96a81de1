/*
 * Holds whether the URL pill is visible, its host and whether it shows a lock; HIDDEN turns all
 * three off.
 */
package financial.atomic.muppet.actions

internal data class UrlPillDecision(
    val visible: Boolean,
    val host: String,
    val showLock: Boolean
) {
    companion object {
        val HIDDEN = UrlPillDecision(visible = false, host = "", showLock = false)
    }
}
