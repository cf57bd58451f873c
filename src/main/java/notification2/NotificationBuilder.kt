/*
 * Turns a parsed NotificationPayload into a NotificationCompat.Builder. buildNotification is the
 * entry point. It fixes the channel id first, because the builder is created with it. It then
 * fills in the title and text, the small icon and accent color from HydraAPI.currentConfig, a
 * large icon, an optional expanded style, and finally the tap, dismiss and action-button intents.
 * The image steps suspend while PushUtils downloads bitmaps, so the build must run in a coroutine.
 * The builder is changed in place and also returned.
 */
package notification2

import utils.Logger
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.notification.CallToAction
import app.notification.ExpandedStyle
import app.notification.NotificationPayload
import com.telverix.hydra.pushbase.HydraPushReceiver
import com.telverix.hydra.pushbase.action.PushActionActivity
import device.HydraAPI
import push.utils.PushUtils

/**
 * Every step shares context, notificationPayload and notificationId; actionIntent is the activity
 * fired when the notification body is tapped, while each action button gets its own intent from
 * createActionIntent.
 */
internal class NotificationBuilder(
	private val context: Context,
	private val notificationPayload: NotificationPayload,
	private val notificationId: Int,
	private val actionIntent:Intent
) {
	
	/**
	 * Adds one icon-less button per expanded CTA, and nothing for an absent or empty list; an
	 * exception in the loop is logged and stops the remaining buttons, but buttons already added
	 * stay on the builder.
	 */
	private fun addActionButtons(builder: NotificationCompat.Builder) {
		val ctas = notificationPayload.notificationExpandedDetails?.ctas
		if (ctas.isNullOrEmpty()) return
		
		try {
			ctas.forEachIndexed { index, action ->
				val actionIntent = createActionIntent(context, action, notificationId, notificationPayload)
				// Request codes for action buttons start 1000 above the notification id
				val offset = index + 1000
				// With notificationId 7, buttons at index 0, 1 and 2 get request codes 1007, 1008
				// and 1009, apart from the code 7 used in attachIntents.
				val actionPendingIntent = PushUtils.getActivityPendingIntent(context, notificationId + offset, actionIntent)
				builder.addAction(NotificationCompat.Action(0, action.actionText, actionPendingIntent))
			}
		} catch (e: Exception) {
			Logger.logError("addActionButtonToNotification()")
		}
	}
	
	
	private suspend fun buildBigPictureNotification(builder: NotificationCompat.Builder): NotificationCompat.Builder {
		// Prefers the expanded image over the body image, the reverse of setNotificationLargeIcon;
		// blank strings, which the parser yields for missing images, count as absent, and with
		// neither image the builder is returned without a style.
		val imagePath = notificationPayload.notificationExpandedDetails?.image?.takeIf { it.isNotBlank() } ?: notificationPayload.notificationBody.image?.takeIf { it.isNotBlank() }
		?: return builder
		
		var bigPictureBitmap = PushUtils.downloadImageBitmap(imagePath)
		
		// On API 30 and below the bitmap goes through scaleLandscapeBitmap, and a null result
		// returns the builder with no big-picture style.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
			bigPictureBitmap = PushUtils.scaleLandscapeBitmap(context, bigPictureBitmap) ?: return builder
		}
		
		val bigPictureStyle = NotificationCompat.BigPictureStyle()
			.bigPicture(bigPictureBitmap)
		bigPictureStyle
			.setBigContentTitle(notificationPayload.notificationBody.title)
			.setSummaryText(null)
		
		builder
			.setStyle(bigPictureStyle)
			.setChannelId(notificationPayload.channelId)
		
		return builder
	}
	
	private fun applyBigTextStyle(builder: NotificationCompat.Builder): NotificationCompat.Builder {
		// The expanded message is used; this style is only chosen when expanded details exist with
		// BIG_TEXT.
		val style = NotificationCompat.BigTextStyle()
			.bigText(notificationPayload.notificationExpandedDetails?.message)
		return builder.setStyle(style)
	}
	
	private fun applyAccentColor(builder: NotificationCompat.Builder) {
		// With no config nothing is set; -1 also means no color, and any other value is resolved
		// as a color resource id.
		val color = HydraAPI.currentConfig?.notificationConfig?.notificationColor ?: return
		if (color != -1) {
			builder.setColor(context.resources.getColor(color))
		}
	}
	
	private suspend  fun setNotificationLargeIcon(builder: NotificationCompat.Builder) {
		// Body image first, then expanded image; blank values are skipped, and with neither
		// present no large icon is set.
		val imagePath = notificationPayload.notificationBody.image?.takeIf { it.isNotBlank() }
			?: notificationPayload.notificationExpandedDetails?.image?.takeIf { it.isNotBlank() }
			?: return
		val largeImageIconBitmap = PushUtils.downloadImageBitmap(imagePath)
		builder.setLargeIcon(largeImageIconBitmap)
	}
	
	private fun applyNotificationConfig(builder: NotificationCompat.Builder) {
		// The small icon is a resource id from the config; without a config none is set here.
		val smallIcon = HydraAPI.currentConfig?.notificationConfig?.smallIcon ?: return
		builder.setSmallIcon(smallIcon)
	}
	
	private fun ensureDefaultChannel() {
		// Overwrites any channel id in the payload, so every notification built here uses this one
		// channel.
		notificationPayload.channelId = "hydra_default_channel"
	}
	
	fun attachIntents(builder: NotificationCompat.Builder) {
		// Dismissing the notification broadcasts to HydraPushReceiver with the whole payload under
		// the dismiss action.
		val deleteIntent = Intent(context, HydraPushReceiver::class.java)
		deleteIntent.putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
		deleteIntent.action = "ACTION_NOTIFICATION_DISMISS"
		
		val dismissPendingIntent = PushUtils.getBroadcastPendingIntent(context, notificationId, deleteIntent)
		builder.setDeleteIntent(dismissPendingIntent)
		
		// The tap and dismiss intents share notificationId as request code, one as an activity and
		// one as a broadcast pending intent.
		val defaultIntent = PushUtils.getActivityPendingIntent(context, notificationId , actionIntent)
		builder.setContentIntent(defaultIntent)
	}
	
	suspend fun buildNotification(): NotificationCompat.Builder {
		// Must run before the builder is constructed, because the constructor reads channelId.
		ensureDefaultChannel()
		
		val builder = NotificationCompat.Builder(context, notificationPayload.channelId).apply {
			setContentTitle(notificationPayload.notificationBody.title)
			setContentText(notificationPayload.notificationBody.message)
		}
		
		applyNotificationConfig(builder)
		setNotificationLargeIcon(builder)
		applyAccentColor(builder)
		
		// Only BIG_TEXT and BIG_PICTURE change the layout; missing expanded details or any other
		// style leave the plain collapsed notification.
		when (notificationPayload.notificationExpandedDetails?.style) {
			ExpandedStyle.BIG_TEXT -> applyBigTextStyle(builder)
			ExpandedStyle.BIG_PICTURE -> buildBigPictureNotification(builder)
			else -> Unit
		}
		// Auto-cancel removes the notification once its content is tapped.
		builder.setAutoCancel(true)
		attachIntents(builder)
		addActionButtons(builder)
		return builder
	}
	
	fun createActionIntent(context: Context, action: CallToAction, notificationId: Int, notificationPayload: NotificationPayload): Intent =
		Intent(context, PushActionActivity::class.java).apply {
			// The current time in milliseconds as action makes intents built at different moments
			// differ, and Intent comparison for pending intents takes the action into account.
			this.action = "${System.currentTimeMillis()}"
			flags = Intent.FLAG_ACTIVITY_NEW_TASK
			putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
			putExtra("HYDRA_NOTIFICATION_ACTION", action)
			.putExtra("HYDRA_NOTIFICATION_ID", notificationId)
		}
	
}
