/*
 * Turns a WebView camera request into an Android CAMERA permission prompt: requestCameraPermission
 * keeps the request and launches the prompt, and the result callback grants video capture or
 * denies the request.
 */
package financial.atomic.muppet

import android.Manifest
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

class PermissionFragment : Fragment() {
  private var pendingRequest: PermissionRequest? = null

  /**
   * Registered while the fragment is being built, as the Activity Result API requires this before
   * the fragment starts.
   */
  private val permissionLauncher = registerForActivityResult(
    ActivityResultContracts.RequestPermission()
  ) { isGranted -> onPermissionResult(isGranted) }

  fun requestCameraPermission(permissionRequest: PermissionRequest) {
    pendingRequest = permissionRequest
    permissionLauncher.launch(Manifest.permission.CAMERA)
  }

  private fun onPermissionResult(isGranted: Boolean) {
    val request = pendingRequest
    // Cleared before answering, so a repeated result can't answer the same request twice.
    pendingRequest = null
    request?.apply {
      if (isGranted) {
        grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
      } else {
        deny()
      }
    }
  }

  companion object {
    const val TAG = "PermissionFragment"
  }
}
