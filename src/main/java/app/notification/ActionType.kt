/*
 * Kinds of call-to-action target; parcels store them by constant name.
 */
package app.notification

enum class ActionType {
  EXTERNAL_URL, DEEP_LINK
}
