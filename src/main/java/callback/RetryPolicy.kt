package callback

import android.content.Context

/**
 * What a failed send asks for: the queue flushed again after the retry delay.
 */
interface RetryPolicy {
    suspend fun flushQueue(context: Context)
}
