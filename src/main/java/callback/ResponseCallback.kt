/*
 * Receives a request's outcome: the response text on success, or a nullable error code and
 * message.
 */
package callback

interface ResponseCallback {
    fun onSuccess(response: String)

    fun onError(errorCode: Int?, errorMessage: String?)
}
