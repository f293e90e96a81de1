package financial.atomic.muppet

import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A host Activity as apps write one: it sets its own content view. */
class ContentActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hosts set their own content view, so the library runs against an Activity whose content
        // is already set.
        setContentView(FrameLayout(this))
    }
}

/** The host Activity that the tests drive the library from. */
fun hostActivity(): FragmentActivity = Robolectric.buildActivity(ContentActivity::class.java).setup().get()

/** Runs the main looper until nothing more is due now. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper's clock run on, for delays and animations. */
fun advanceMain(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Runs a block on the main dispatcher, as a host would, and turns the looper until it is done;
 * the test thread is the main thread, so runBlocking would wait for itself.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
fun <R> onMain(block: suspend CoroutineScope.() -> R): R {
    // Dispatchers.Main posts to the looper, so the block only runs as advanceMain turns it.
    val result: Deferred<R> = CoroutineScope(Dispatchers.Main).async(block = block)
    // 200 turns of 50 ms give the block 10 seconds of looper time; getCompleted rethrows any
    // exception the block ended with.
    repeat(200) {
        if (result.isCompleted) return result.getCompleted()
        advanceMain(50)
    }
    error("the block did not finish on the main looper")
}
