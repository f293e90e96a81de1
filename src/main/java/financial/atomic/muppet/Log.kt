/*
 * Builds log lines lazily: the message block is called only inside the lambda handed to
 * AndroidLogBackend.log. The text gets a prefix of MUPPET and the level, for example
 * MUPPET[DEBUG]: msg.
 */
package financial.atomic.muppet

class Log {

    companion object {

        fun d(block: () -> String) {
            log(Level.DEBUG, block)
        }

        fun v(block: () -> String) {
            log(Level.VERBOSE, block)
        }

        fun e(block: () -> String) {
            log(Level.ERROR, block)
        }

        fun log(level: Level, block: () -> String) {
            AndroidLogBackend.log(level) { format(level, block()) }
        }

        internal fun format(level: Level, message: String): String =
            "MUPPET[$level]: $message"
    }

    enum class Level(val value: Int) { ERROR(1), DEBUG(2), VERBOSE(3) }
}
