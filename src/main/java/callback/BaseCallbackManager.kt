package callback

/**
 * Holds the retry policy that the network layer calls after a failed send.
 */
abstract class BaseCallbackManager {
    var retryPolicy: RetryPolicy? = null
        private set

    fun register(policy: RetryPolicy) {
        retryPolicy = policy
    }
}
