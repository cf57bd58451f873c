/*
 * The push services a token can come from; FCM is the only constant.
 */
package push.model

enum class PushService {
    FCM
}
