package financial.atomic.muppet.impl

import org.json.JSONObject

/**
 * An operation that did not complete, as the operationFailed event reports it.
 */
class OperationFailure(
    val operation: Operation,
    val kind: Kind,
    val data: String? = null,
    val timeoutMs: Long? = null,
) {
    @Suppress("EnumEntryName")
    enum class Operation { goto_ }

    @Suppress("EnumEntryName")
    enum class Kind { timeout }

    fun toJson(): String = JSONObject()
        .put("operation", operation.name.removeSuffix("_"))
        .put("kind", kind.name)
        .putOpt("data", data)
        .putOpt("timeoutMs", timeoutMs)
        .toString()
}
