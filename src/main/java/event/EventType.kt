/*
 * Event kinds, each paired with a fixed integer type code.
 */
package event

enum class EventType(val type: Int) {
    EVENT_FAILURE_RETRY(0),
    EVENT_USER_SIGN_UP(1),
    EVENT_USER_SIGN_IN(2),
    EVENT_USER_UPDATE(3),
    EVENT_USER_OUT(4),
    EVENT_BEHAVIORAL(5),
    EVENT_DLR(6)
}
