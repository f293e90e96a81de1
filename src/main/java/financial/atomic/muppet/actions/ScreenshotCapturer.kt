/*
 * Draws the page's web view into a bitmap and returns it as a Base64 JPEG string, or null when
 * there is nothing to draw or compression fails.
 */
package financial.atomic.muppet.actions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64

import financial.atomic.muppet.Page

import java.io.ByteArrayOutputStream

class ScreenshotCapturer(private val page: Page, private val width: Int, private val height: Int, private val quality: Double){

    suspend fun capture(): String? {
        val pic = page._wv.capturePicture()

        // A non-positive width falls back to the picture width, then to the view width of at least
        // 1, so 0 with an empty picture and a 300-wide view gives 300.
        val w: Int =
            when (width) {
                in 1..Int.MAX_VALUE -> width
                else -> if (pic.width > 0) pic.width else page._wv.width.coerceAtLeast(1)
            }

        val h: Int =
            when(height) {
                in 1..Int.MAX_VALUE -> height
                else -> if (pic.height > 0) pic.height else page._wv.height.coerceAtLeast(1)
            }

        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bmp)

        when {
            pic.width > 0 && pic.height > 0 -> pic.draw(canvas)
            // With an empty picture and a zero-sized view, there is nothing to draw.
            page._wv.width <= 0 || page._wv.height <= 0 -> return null
            else -> page._wv.draw(canvas)
        }

        // Scales the fractional quality to JPEG's 0–100 range, so 0.5 gives 50; values outside
        // that range are clamped.
        val q = (quality * 100.0).toInt().coerceIn(0..100)
        return ByteArrayOutputStream().use { stream ->
            when (bmp.compress(Bitmap.CompressFormat.JPEG, q, stream)) {
                true -> Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                else -> null
            }
        }
    }
}
