package permission

/**
 * Told once per PushManager.initialize whether notifications are allowed.
 */
fun interface PermissionResultListener {
    fun onPermissionResult(granted: Boolean)
}
