/*
 * Holds notification icon, color and drawer settings, Serializable so it can be parceled.
 */
package device

data class NotificationConfig(
    val smallIcon: Int,
    val notificationColor: Int,
    val isMultipleNotificationInDrawerEnabled: Boolean
) : java.io.Serializable
