package app.auth

import utils.Logger
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

/**
 * A helper class to control coroutine execution and retry logic.
 *
 * This class offers two modes for executing asynchronous operations:
 * - "join" mode: Returns the result of ongoing execution instead of running a new one.
 * - "cancel and queue" mode: Cancels ongoing execution and waits for it to finish before starting a new one.
 *
 * It also includes functionality to delay retries with a specified delay and factorial-based backoff.
 *
 * @param T The type of result returned by the operation.
 */
class CoroutineControlledHelper<T> {

    // Atomic holder for the result deferred value.
    private val pendingResult = AtomicReference<Deferred<T>?>(null)

    // Holds the currently running coroutine for delayed execution.
    private val runningJob = AtomicReference<Job?>(null)

    // Runs the block by joining the ongoing execution when joinPrevious is true,
    // otherwise by cancelling the ongoing execution first.
    private suspend fun executeWithMode(
        joinPrevious: Boolean,
        block: suspend () -> T
    ): T =
        if (joinPrevious) joinPreviousOrRun(block)
        else cancelPreviousThenRun(block)

    // Calculates factorial of a number.
    private fun factorial(num: Int): Int =
        (2..num).fold(1) { acc, i -> acc * i }

    private fun isJobActive(): Boolean =
        runningJob.get()?.isActive ?: false

    /**
     * Cancels the previous execution (if any) before starting a new one,
     * ensuring sequential execution.
     *
     * If another coroutine starts at the same time,
     * only one proceeds while the other waits and retries.
     */
    suspend fun cancelPreviousThenRun(block: suspend () -> T): T {
        // Waits until the previous deferred has fully finished, not just been told to cancel.
        pendingResult.get()?.cancelAndJoin()
        return coroutineScope {
            // Lazy so the block only runs once this deferred has won the slot below.
            val deferred = async(start = CoroutineStart.LAZY) { block() }
            // Clears the slot only if it still holds this deferred, so a newer caller's entry is
            // never wiped.
            deferred.invokeOnCompletion { pendingResult.compareAndSet(deferred, null) }
            while (true) {
                // Only one caller can fill an empty slot; a loser cancels the holder and tries
                // again.
                if (pendingResult.compareAndSet(null, deferred))
                    return@coroutineScope deferred.await()
                pendingResult.get()?.cancelAndJoin()
                // Lets the cancelled deferred's completion handler clear the slot before the next
                // attempt.
                yield()
            }
            // The loop only ends by returning; this gives the block its result type.
            @Suppress("UNREACHABLE_CODE") error("unreachable")
        }
    }

    /**
     * Joins the current execution if it exists, otherwise starts a new one.
     * Ensures only one execution runs at a time and subsequent calls join
     * the ongoing execution.
     */
    suspend fun joinPreviousOrRun(block: suspend () -> T): T {
        // Fast path: share the result of the execution already in flight.
        pendingResult.get()?.let { return it.await() }
        return coroutineScope {
            val deferred = async(start = CoroutineStart.LAZY) { block() }
            deferred.invokeOnCompletion {
                pendingResult.compareAndSet(deferred, null)
            }
            while (true) {
                if (pendingResult.compareAndSet(null, deferred))
                    return@coroutineScope deferred.await()
                pendingResult.get()?.let { r ->
                    deferred.cancel()
                    return@coroutineScope r.await()
                }
                // The slot emptied between the failed compareAndSet and the read; retry.
                yield()
            }
            // The loop only ends by returning; this gives the block its result type.
            @Suppress("UNREACHABLE_CODE") error("unreachable")
        }
    }

    // Launches the block after delayDuration unless a job is already active;
    // forceStart replaces the tracked job and always starts the new one.
    suspend fun performJob(delayDuration: Long, forceStart: Boolean, block: suspend () -> T) {
        if (isJobActive() && !forceStart) return
        // coroutineScope returns only after a started job finishes, so this suspends for the delay
        // plus the block.
        coroutineScope {
            // Lazy so the job is recorded in runningJob before it can run.
            val job = launch(Dispatchers.IO, CoroutineStart.LAZY) {
                delay(delayDuration)
                block()
            }
            job.invokeOnCompletion {
                runningJob.compareAndSet(job, null)
            }
            if (forceStart) {
                runningJob.set(job)
                job.start()
            } else if (runningJob.compareAndSet(null, job)) {
                job.start()
            }
        }
    }

    /**
     * Retries the provided operation with factorial backoff and a specified timeout.
     *
     * @param times Maximum number of retry attempts.
     * @param initialDelay Initial delay in milliseconds before first retry.
     * @param maxDelay Maximum delay in milliseconds between retries.
     * @param factor Not used by the backoff calculation.
     * @param timeout Maximum time in milliseconds allowed for each attempt.
     * @param block The suspending operation to be executed.
     * @return The result of the operation, or throws an exception if all retries fail.
     */
    suspend fun retryIO(
        times: Int = 10,
        initialDelay: Long = 5000,
        maxDelay: Long = 120000,
        factor: Double = 2.0,
        joinPrevious: Boolean = false,
        timeout: Long,
        block: suspend () -> T
    ): T {
        var currentDelay = initialDelay
        var factorCount = 0
        // Makes times attempts plus one final attempt. Only IOException is retried; a timeout or
        // any other exception propagates at once.
        repeat(times) {
            Logger.log("Retry Count:", "${it + 1}")
            try {
                return withTimeout(timeout) { executeWithMode(joinPrevious, block) }
            } catch (e: IOException) {
                // Wait for the delay duration before retrying.
                delay(currentDelay)
            }
            // Increase the delay for the next retry using the factorial method.
            factorCount++
            currentDelay = (factorial(factorCount) * initialDelay).coerceAtMost(maxDelay)
            Logger.log("Factorial Count :", "${factorial(factorCount)}")
            Logger.log("Current Delay :", "$currentDelay")
        }
        // Execute the block one last time if all retries fail.
        return withTimeout(timeout) { executeWithMode(joinPrevious, block) }
    }
}
