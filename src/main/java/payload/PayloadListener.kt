package payload

/**
 * Told of every payload handed to HydraPushApi.passPayload.
 */
interface PayloadListener {
    fun onPayloadReceived(payload: Map<String, String>)
}
