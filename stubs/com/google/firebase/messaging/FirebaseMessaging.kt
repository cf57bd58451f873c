// Stand-in for Firebase Cloud Messaging (Google's push service, not rebuilt): gives this process's registration token.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    /** One random token for the process, as a device keeps one until it is refreshed. */
    val token: Task<String> = Task(UUID.randomUUID().toString().replace("-", ""), null)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
