package push.listener

import push.model.TokenAvailableEvent

/**
 * Told when a push token is available.
 */
interface PushListener {
    fun onTokenAvailable(event: TokenAvailableEvent)
}
