/*
 * Bridges a WebView PermissionRequest to the Android CAMERA runtime permission, granting only
 * video capture when the user accepts. requestPermission admits one request at a time: it launches
 * the request at once when the fragment is at least CREATED, or parks it in queuedRequest for
 * onCreate to launch. requestCamera moves a request into pendingRequest before launching, and the
 * launcher callback clears that slot and grants or denies. onDestroy denies whatever is still
 * pending or queued.
 */
package financial.atomic.muppet

import android.Manifest
import android.os.Bundle
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

/** Fragment that asks for the Android camera permission on behalf of WebView video-capture permission requests. */
internal class CameraPermissionFragment : Fragment() {
    private var pendingRequest: PermissionRequest? = null
    private var queuedRequest: PermissionRequest? = null

    /**
     * The launcher is registered in a property initializer because AndroidX requires
     * registerForActivityResult to be called before the fragment is created.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            val pending = pendingRequest
            // The slot is cleared before answering, so a requestPermission arriving afterwards is
            // launched instead of being denied as in progress.
            pendingRequest = null

            if (pending != null) {
                if (granted) {
                    Log.d { "PermissionFragment.camera result=granted" }
                    pending.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                } else {
                    Log.d { "PermissionFragment.camera result=denied" }
                    pending.deny()
                }
            }
        }

    fun requestPermission(request: PermissionRequest) {
        // While one request awaits the dialog, any further request is denied immediately rather
        // than replacing it.
        if (pendingRequest != null) {
            Log.d { "PermissionFragment.camera decision=deny reason=requestInProgress" }
            request.deny()
            return
        }

        if (queuedRequest != null) {
            Log.d { "PermissionFragment.camera decision=deny reason=requestInProgress" }
            request.deny()
            return
        }

        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            requestCamera(request)
        } else {
            // Not created yet: the request is launched from onCreate.
            Log.d { "PermissionFragment.camera request=queued" }
            queuedRequest = request
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        queuedRequest?.let { request ->
            queuedRequest = null
            requestCamera(request)
        }
    }

    private fun requestCamera(request: PermissionRequest) {
        pendingRequest = request
        Log.d { "PermissionFragment.camera request=launched" }
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Counts both slots, e.g. one pending and none queued logs count=1.
        val cancelledCount = listOfNotNull(pendingRequest, queuedRequest).size
        if (cancelledCount > 0) {
            Log.d { "PermissionFragment.camera cancelled count=$cancelledCount reason=destroyed" }
        }
        pendingRequest?.deny()
        pendingRequest = null
        queuedRequest?.deny()
        queuedRequest = null
    }
}
