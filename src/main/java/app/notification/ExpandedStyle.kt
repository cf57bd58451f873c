/*
 * Layouts for the expanded notification, stored in parcels by constant name.
 */
package app.notification

enum class ExpandedStyle {
  BIG_TEXT, BIG_PICTURE
}
