package com.telverix.hydra.pushbase.action

import android.app.Activity
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import notification.ClickHandler

/**
 * Opened by a notification's body or action button; hands the click on and closes.
 */
class PushActionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val clickHandler = ClickHandler()
        clickHandler.onClick(this, intent)
        intent.extras?.let { clickHandler.postClickProcessing(this, it) }
        // Action buttons carry their notification's id; a body click is cancelled by auto-cancel.
        if (intent.hasExtra("HYDRA_NOTIFICATION_ID")) {
            NotificationManagerCompat.from(this).cancel(intent.getIntExtra("HYDRA_NOTIFICATION_ID", 0))
        }
        finish()
    }
}
