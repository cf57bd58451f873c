/*
 * Declares the user-update hook AnalyticsManager overrides; both arguments default to null.
 */
package analytics

abstract class BaseAnalyticsManager {
    abstract fun pushUserUpdateAuto(fcmToken: String? = null, fcmOpted: Boolean? = null)

}
