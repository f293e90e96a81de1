package financial.atomic.muppet

import financial.atomic.muppet.actions.PendingMessage

/**
 * Where the library's log lines go: the host's [MuppetLogger] once one is set, and Android's log
 * while debug is on. Initialisation lines logged before a logger can be set wait in [State].
 */
internal object AndroidLogBackend {

	/** One per [Muppet]; the state it configured stays in force until another is configured. */
	class Configuration internal constructor(val debug: Boolean)

	private const val TAG = "Muppet"

	/**
	 * Only log() reads state without the lock. Every write holds this object's monitor: configure
	 * and initializationDebug are synchronized on it, and setLogger locks it explicitly.
	 */
	@Volatile
	private var state = State()

	private val androidLogWriter: (Log.Level, String) -> Unit = AndroidLogWriteRef(this)

	@Synchronized
	fun configure(debug: Boolean): Configuration =
		Configuration(debug).also { state = State(configuration = it, debug = debug) }

	@Synchronized
	fun initializationDebug(configuration: Configuration, block: () -> String) {
		// The message is built before the configuration check, so block runs even when the line is
		// then dropped as another configuration's.
		val message = Log.format(Log.Level.DEBUG, block())
		if (configuration.debug) androidLogWriter(Log.Level.DEBUG, message)
		val current = state
		// A configuration replaced by a later configure() no longer reaches the logger or the
		// pending list. Its lines go only to Android's log, and only when its debug is on.
		if (current.configuration !== configuration) return
		val logger = current.logger
		if (logger != null) logger.log(MuppetLogLevel.DEBUG, message)
		else state = current.copy(
			pendingInitializationMessages = current.pendingInitializationMessages +
				PendingMessage(MuppetLogLevel.DEBUG, message))
	}

	fun setLogger(configuration: Configuration, logger: MuppetLogger?) {
		val pending = synchronized(this) {
			val current = state
			// Only the lines that this configuration's initialisation left waiting are its own.
			val waiting = if (current.configuration === configuration) current.pendingInitializationMessages else emptyList()
			// With a null logger the waiting lines stay pending for a later logger. With a logger
			// they are handed over and the pending list is emptied.
			state = State(configuration, configuration.debug, logger, if (logger == null) waiting else emptyList())
			if (logger == null) emptyList() else waiting
		}
		// Pending lines are sent after the lock is released, so the logger's own work never runs
		// under it.
		pending.forEach { logger?.log(it.level, it.message) }
	}

	fun log(level: Log.Level, block: () -> String) {
		// One read of state, so the logger and the debug flag come from the same configuration.
		val current = state
		val logger = current.logger
		// The message is built only when some receiver takes it.
		if (logger == null && !current.debug) return
		val message = block()
		logger?.log(level.toMuppetLogLevel(), message)
		if (current.debug) androidLogWriter(level, message)
	}

	fun writeToAndroidLog(level: Log.Level, message: String) {
		when (level) {
			Log.Level.ERROR -> android.util.Log.e(TAG, message)
			Log.Level.DEBUG -> android.util.Log.d(TAG, message)
			Log.Level.VERBOSE -> android.util.Log.v(TAG, message)
		}
	}

	private fun Log.Level.toMuppetLogLevel(): MuppetLogLevel =
		if (this == Log.Level.ERROR) MuppetLogLevel.ERROR else MuppetLogLevel.DEBUG
}
