/*
 * Shared helpers for push notifications: map-to-Bundle conversion, image download and widening,
 * PendingIntent creation and token callback fan-out. downloadImageBitmap returns null instead of
 * throwing. scaleLandscapeBitmap accepts null, so the output of one can be passed straight to the
 * other.
 */
package push.utils

import utils.Logger
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import app.auth.CoroutineControlledHelper
import push.listener.PushListener
import push.model.PushService
import push.model.TokenAvailableEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.TimeoutPolicy
import java.net.URL

internal object PushUtils {
    fun toBundle(map: Map<String, String?>): Bundle {
        val bundle = Bundle()
        for ((key, value) in map) {
            bundle.putString(key, value)
        }
        return bundle
    }

    suspend fun downloadImageBitmap(imageUrl: String, retry: Int=0): Bitmap?{
        val retryHelper = CoroutineControlledHelper<Unit?>()
        var bitmap:Bitmap? = null
        try {
           // The request is retried 3 times with a maximum delay of 5000 and a per-attempt timeout
           // taken from TimeoutPolicy.readTimeout. If every attempt fails, the exception is logged
           // and null is returned. BitmapFactory returns null for undecodable data, so a
           // successful fetch can still yield null.
           retryHelper.retryIO(times = 3,maxDelay=5000, timeout = TimeoutPolicy.readTimeout.toLong()) {
                val url = URL(imageUrl)
                val stream = url.openStream()
                // use closes the network stream even if decoding throws.
                bitmap = stream.use { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) {
            Logger.error("Image download failed for 3 times: $e")
        }
        return bitmap
    }
    fun getActivityPendingIntent(context: Context, requestCode:Int, intent: Intent, flags: Int = PendingIntent.FLAG_UPDATE_CURRENT): PendingIntent {
        // From API 23 (M), FLAG_IMMUTABLE is OR-ed into the caller's flags, so those flags are
        // kept.
        return PendingIntent.getActivity(
          context ,
          requestCode ,
          intent ,
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) (flags or PendingIntent.FLAG_IMMUTABLE) else flags
        )
    }
    fun getBroadcastPendingIntent(context: Context, requestCode:Int, intent: Intent, flags: Int = PendingIntent.FLAG_UPDATE_CURRENT): PendingIntent {
        // Applies the same immutability rule as the activity variant, but for broadcasts.
        return PendingIntent.getBroadcast(
          context ,
          requestCode ,
          intent ,
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) (flags or PendingIntent.FLAG_IMMUTABLE) else flags
        )
    }
    /**
     * Notify listeners when token is available.
     */
    fun notifyTokenAvailable(token: String, pushService: PushService,listeners: Set<PushListener>){
        // Launches on a new Default-dispatcher scope, so this returns at once and listeners run
        // off the caller's thread.
        CoroutineScope(Dispatchers.Default).launch {
            try{
                // Each listener has its own try, so one that throws doesn't stop the others.
                listeners.forEach {listener->
                try {
                    listener.onTokenAvailable(TokenAvailableEvent(token ,pushService))
                }catch (ex:Exception){
                    Logger.warn("Error : ${ex.message} notifyTokenAvailable()")
                }
            }
            }catch (ex:Exception){
                Logger.warn("Error : ${ex.message} notifyTokenAvailable()")
            }
        }
    }
    fun scaleLandscapeBitmap(context: Context,imageBitmap:Bitmap?): Bitmap? {
        var bitmap = imageBitmap ?: return null

        if (isLandscapeBitmap(bitmap)) {
            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            // Keeps the aspect ratio at screen width; for example, 1000x500 on a 1080-pixel screen
            // gives 1080*500/1000 = 540. Integer division truncates the result. Portrait and
            // square images skip this block and come back unchanged.
            val expandedBitmapHeight = displayMetrics.widthPixels * bitmapHeight / bitmapWidth
            try {
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    displayMetrics.widthPixels,
                    expandedBitmapHeight,
                    true
                )
            } catch (e: Exception) {
                // If scaling fails, the unscaled bitmap is returned.
                Logger.error("scaleLandscapeBitmap() failed: $e")
            }
        }
        return bitmap
    }
   private fun isLandscapeBitmap(bitmap: Bitmap): Boolean {
        return bitmap.width > bitmap.height
    }
}
