/*
 * A push setup contract; PushManager calls initialiseFCMModule before registerForPushToken.
 */
package com.telverix.hydra.android.sdk.push

import android.content.Context

interface FcmHandler {
    fun initialiseFCMModule(context: Context)

    fun registerForPushToken(context: Context)
}
