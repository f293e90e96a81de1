package financial.atomic.muppet.internal

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageButton
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import financial.atomic.muppet.Log

/**
 * Owns the back button's adaptive background pill + icon tint. Draws the
 * WebView region under the button into a downscaled bitmap, computes the
 * average luminance, and transitions between two styles:
 *
 * - **`LIGHT_PILL`** — 90% white pill + near-black icon. Chosen when the average
 *  backdrop luminance is **below** [BACKDROP_DARK_THRESHOLD] — i.e. the region
 *  under the button is dark, so a light pill stands out.
 *
 * - **`DARK_PILL`** — 90% near-black pill + white icon. Chosen when the average
 *  backdrop luminance is **at or above** [BACKDROP_DARK_THRESHOLD] — i.e. the
 *  region under the button is bright.
 *
 * Defaults to [styleIsLight] = `true` (white pill) until the first
 * [sampleAndApply] runs. Samples are requested via [schedule]; debouncing via
 * [BACKDROP_SAMPLE_DEBOUNCE_MS] coalesces bursts.
 *
 * Owned collaborators:
 *
 * - [ImageButton] (the back button itself).
 * - [WebView] (read via [webViewProvider] each sample).
 * - Sample debounce [Runnable] (Handler with delay).
 * - Style animator ([ValueAnimator]) for `bgArgb` + `iconArgb`.
 *
 * @param backButton The button view this instance styles. Its background is
 *  replaced with a `GradientDrawable` on construction.
 * @param cornerRadiusPx Corner radius applied to the button's `GradientDrawable`.
 * @param webViewProvider Lambda that resolves the current [WebView]. When it
 *  returns `null` the sample bails, so the button's last-applied style sticks.
 */
internal class BackButtonAdaptiveStyle(
    private val backButton: ImageButton,
    cornerRadiusPx: Float,
    private val webViewProvider: () -> WebView?,
) {
    private val handler = Handler(Looper.getMainLooper())
    private val sampleRunnable = Runnable { sampleAndApply() }

    // Default to LIGHT_PILL until the first sample decides otherwise.
    private var styleIsLight: Boolean = true

    /**
     * Starts at the light-pill colours so the first apply() animates from what init painted; the
     * animator keeps both fields on the colour currently shown.
     */
    private var bgArgb: Int = BG_LIGHT_ARGB
    private var iconArgb: Int = ICON_DARK_ARGB
    private var animator: ValueAnimator? = null

    /**
     * One drawable is built and reused, so each animation frame only calls setColor and never
     * replaces the button's background.
     */
    private val background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = cornerRadiusPx
        setColor(bgArgb)
    }

    init {
        backButton.background = background
        ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(iconArgb))
    }

    /** Schedule a sample after the debounce window. Idempotent — coalesces
     *  bursts from multiple triggers. */
    fun schedule() {
        // Dropping the pending runnable first keeps at most one sample queued; a burst of calls
        // ends in one sample 150 ms after the last call.
        handler.removeCallbacks(sampleRunnable)
        handler.postDelayed(sampleRunnable, BACKDROP_SAMPLE_DEBOUNCE_MS)
    }

    /** Cancel any pending sample and stop the animator. Idempotent. */
    fun cancel() {
        handler.removeCallbacks(sampleRunnable)
        // Nulling after cancel makes repeated cancel() calls harmless.
        animator?.cancel()
        animator = null
    }

    private fun sampleAndApply() {
        val webView = webViewProvider() ?: return
        // A hidden button has nothing to restyle, and its global rect would not describe what the
        // user sees.
        if (!backButton.isShown) return

        val btnRect = Rect()
        if (!backButton.getGlobalVisibleRect(btnRect)) return
        val wvRect = Rect()
        if (!webView.getGlobalVisibleRect(wvRect)) return

        val w = btnRect.width()
        val h = btnRect.height()
        // A zero-size visible rect would give an empty pixel array, and the averages below would
        // divide by zero.
        if (w <= 0 || h <= 0) return

        // Clamp the draw offset to zero so the canvas is never translated
        // along the positive axis.
        val rawOffsetX = btnRect.left - wvRect.left
        val rawOffsetY = btnRect.top - wvRect.top
        // With a button left of or above the WebView, a raw negative offset would shift the canvas
        // right or down and sample area outside the button.
        val offsetX = if (rawOffsetX < 0) 0 else rawOffsetX
        val offsetY = if (rawOffsetY < 0) 0 else rawOffsetY

        val scale = BACKDROP_SAMPLE_SCALE
        // At 0.25 scale a 48×48 px button samples a 12×12 bitmap (144 pixels); coerceAtLeast(1)
        // keeps a 3 px side from rounding down to a zero-width bitmap.
        val sw = (w * scale).toInt().coerceAtLeast(1)
        val sh = (h * scale).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(scale, scale)
        // Scale is applied before translate, so the offset is in WebView pixels and is itself
        // shrunk by the scale.
        canvas.translate(-offsetX.toFloat(), -offsetY.toFloat())

        // Drawing the WebView can throw; skip this sample if it does.
        runCatching { webView.draw(canvas) }.onFailure { e ->
            Log.d { "BackButtonAdaptiveStyle.draw failed exception=${e::class.simpleName ?: "unknown"}" }
            // The bitmap is recycled on this early return as well, since nothing else would
            // release it.
            bitmap.recycle()
            return
        }

        // Read back the pixels to average luminance and alpha.
        val pixels = IntArray(sw * sh)
        bitmap.getPixels(pixels, 0, sw, 0, 0, sw, sh)
        // Recycled straight after the copy; only the IntArray is read from here on.
        bitmap.recycle()

        var lumSum = 0.0
        var alphaSum = 0L
        for (pixel in pixels) {
            lumSum += ColorUtils.calculateLuminance(pixel)
            // The alpha byte is summed into a Long, so even large bitmaps cannot overflow.
            alphaSum += (pixel ushr 24) and 0xFF
        }
        val avgLum = lumSum / pixels.size
        // Integer division truncates: an average of 15.9 becomes 15 and falls below the minimum
        // alpha of 16.
        val avgAlpha = (alphaSum / pixels.size).toInt()

        // Null means too little opaque content, so the current style stays.
        val decision = decide(avgLum, avgAlpha) ?: return

        apply(decision == Decision.LIGHT_PILL)
    }

    private fun apply(useLightPill: Boolean) {
        // Returning early on an unchanged style means repeated samples with the same answer never
        // restart the animation.
        if (useLightPill == styleIsLight) return
        styleIsLight = useLightPill
        val newBg = if (useLightPill) BG_LIGHT_ARGB else BG_DARK_ARGB
        val newIcon = if (useLightPill) ICON_DARK_ARGB else ICON_LIGHT_ARGB

        animator?.cancel()
        // Starting from the current fields rather than the target constants lets a reversal
        // mid-animation continue from the shown colour without a jump.
        val startBg = bgArgb
        val startIcon = iconArgb
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = STYLE_TRANSITION_MS
            interpolator = FastOutSlowInInterpolator()
            val evaluator = ArgbEvaluator()
            addUpdateListener { anim ->
                val progress = anim.animatedValue as Float
                val interpolatedBg = evaluator.evaluate(progress, startBg, newBg) as Int
                val interpolatedIcon = evaluator.evaluate(progress, startIcon, newIcon) as Int
                // Fields are updated every frame so a cancelled animation leaves them matching the
                // colour on screen.
                bgArgb = interpolatedBg
                iconArgb = interpolatedIcon
                background.setColor(interpolatedBg)
                ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(interpolatedIcon))
            }
            start()
        }
    }

    private companion object {
        const val BACKDROP_SAMPLE_DEBOUNCE_MS = 150L
        const val BACKDROP_SAMPLE_SCALE = 0.25f
        const val BACKDROP_DARK_THRESHOLD = 0.5
        // Below this average alpha the sampled region has essentially no
        // opaque content. Suppress the style flip and keep whatever style was
        // last applied — the next debounced fire re-samples.
        // 16 / 255 ≈ 6% opacity.
        const val BACKDROP_MIN_AVG_ALPHA = 16

        const val BG_LIGHT_ARGB = 0xE6FFFFFF.toInt() // 90% white pill
        const val BG_DARK_ARGB = 0xE61C1B1F.toInt() // 90% near-black pill
        const val ICON_LIGHT_ARGB = 0xFFFFFFFF.toInt()
        const val ICON_DARK_ARGB = 0xFF1C1B1F.toInt()
        const val STYLE_TRANSITION_MS = 300L

        // Pure decision seam — given the sampled region's average luminance
        // in [0, 1] and average alpha in [0, 255], pick the pill style the
        // back button should show. Avg luminance below
        // `BACKDROP_DARK_THRESHOLD` ⇒ dark region under the button ⇒
        // `LIGHT_PILL` (luminance: 0 is black, 1 is white). At-or-
        // above ⇒ bright region ⇒ `DARK_PILL`.
        //
        // Returns `null` when `avgAlpha < BACKDROP_MIN_AVG_ALPHA` — the
        // sampled region is essentially empty. The caller treats `null` as
        // "leave the current style alone".
        fun decide(avgLuminance: Double, avgAlpha: Int): Decision? =
            when {
                // Alpha is checked first, so a near-transparent region never flips the style
                // whatever its luminance.
                avgAlpha < BACKDROP_MIN_AVG_ALPHA -> null
                avgLuminance < BACKDROP_DARK_THRESHOLD -> Decision.LIGHT_PILL
                else -> Decision.DARK_PILL
            }

        enum class Decision { LIGHT_PILL, DARK_PILL }
    }
}
