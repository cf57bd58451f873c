// Stand-in for Google Play services' advertising id client (an ad service, not rebuilt): one random id per process, tracking not limited.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    private val id = UUID.randomUUID().toString()

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = Info(id, false)
}
