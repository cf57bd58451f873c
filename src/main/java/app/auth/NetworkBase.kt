/*
 * Declares the network layer as abstract members only, with no fields and no bodies: fetching
 * client credentials, authorizing, sending events or a queue, handling success and failure, the
 * retry delay and a token check.
 */
package app.auth

import android.content.Context
import callback.AuthCallback
import callback.ResponseCallback
import event.EventType
import org.json.JSONObject

/**
 * The calls the event manager makes on the network layer.
 */
abstract class NetworkBase {
    abstract suspend fun fetchClientCredentials(callback: ResponseCallback)

    /**
     * sendEvent and sendQueue share one signature, and their Boolean is the only result the caller
     * gets back.
     */
    abstract suspend fun sendEvent(context: Context, requestJson: JSONObject, eventType: EventType): Boolean

    abstract fun getRetryDelay(): Long

    abstract suspend fun performAuthorization(authSuccessCallback: AuthCallback, credentials: ClientCredentialsResponse)

    abstract suspend fun sendQueue(context: Context, requestJson: JSONObject, eventType: EventType): Boolean

    abstract suspend fun handleSuccess(responseCode: Int, responseBody: String?)

    abstract suspend fun handleFailure(responseCode: Int, errorMessage: String, response: String?, requestId: String)

    abstract fun isTokenMissing(): Boolean
}
