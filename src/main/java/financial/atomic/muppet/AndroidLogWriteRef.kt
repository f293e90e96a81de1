/*
 * Wraps the Android log backend as a function taking a level and message.
 */
package financial.atomic.muppet

internal class AndroidLogWriteRef(private val backend: AndroidLogBackend) : (Log.Level, String) -> Unit {
	override fun invoke(level: Log.Level, message: String) {
		backend.writeToAndroidLog(level, message)
	}
}
