/*
 * Pairs a fixed constant with its string, read through value.
 */
package financial.atomic.muppet

enum class Constants(val value: String) {
    BRIDGE_NAME("MuppetBridge")
}
