/*
 * Two process-wide listener sets, handed out as the live mutable sets; copy-on-write lets callers
 * iterate while others add or remove.
 */
package listeners

import payload.PayloadListener
import java.util.concurrent.CopyOnWriteArraySet

object PushListenerRegistry {
    private val pushListeners = CopyOnWriteArraySet<PushMessageListener>()
    private val payloadListeners = CopyOnWriteArraySet<PayloadListener>()

    fun pushListeners(): MutableSet<PushMessageListener> = pushListeners

    fun payloadListeners(): MutableSet<PayloadListener> = payloadListeners
}
