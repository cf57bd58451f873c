/*
 * Pairs a push token with the service that issued it, with data-class equality.
 */
package push.model

data class TokenAvailableEvent(val token: String, val pushService: PushService)
