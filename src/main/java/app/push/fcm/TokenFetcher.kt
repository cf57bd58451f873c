/*
 * Returns the Firebase Messaging token as a Task that completes asynchronously.
 */
package app.push.fcm

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

object TokenFetcher {
    fun fetchToken(): Task<String> {
        return FirebaseMessaging.getInstance().token
    }
}
