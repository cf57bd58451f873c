package util

/**
 * Connection timeouts in milliseconds.
 */
object TimeoutPolicy {
    val readTimeout: Int = 30_000
}
