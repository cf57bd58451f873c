/*
 * Gathers what one notification needs into a single Parcelable: ids, scope, sender details, the
 * body, optional expanded details, a channel id, optional custom key-value data and a raw Bundle.
 * writeToParcel and createFromParcel walk the fields in one fixed order, nest the body and
 * expanded-details records, and put an int flag (0 absent, 1 present) before each optional part.
 * Any new field must be added at the same position in both methods.
 */
package app.notification

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * notificationBody: title, message, image and call to action of the notification
 * notificationExpandedDetails: message, image, actions and style of the expanded notification
 * customData: additional key-value data carried with the notification
 */
data class NotificationPayload(
  val campaignId: String?,
  val cuid: String,
  val scope: String,
  val variationId: String?,
  val senderId: String?,
  val senderSource: String,
  val notificationBody: NotificationBody,
  val notificationExpandedDetails: NotificationExpandedDetails? = null,
  var channelId: String = "",
  val customData: Map<String, String>? = null,
  val payload: Bundle
) : Parcelable {

  companion object CREATOR : Parcelable.Creator<NotificationPayload> {
    /**
     * Required strings (cuid, scope, senderSource, channelId) are unwrapped with !!, so a parcel
     * carrying null in any of them throws.
     */
    override fun createFromParcel(parcel: Parcel): NotificationPayload {
      return NotificationPayload(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        NotificationBody.CREATOR.createFromParcel(parcel),
        parcel.readInt().let {
          // Flag 0 means no expanded details were written, so nothing more is read for them.
          if (it == 0) null else NotificationExpandedDetails.CREATOR.createFromParcel(parcel)
        },
        parcel.readString()!!,
        parcel.readInt().let { i ->
          if (i == 0) null else parcel.readInt().let { count ->
            LinkedHashMap<String, String>(count).also { m ->
              repeat(count) {
                // Pairs are read key then value; LinkedHashMap keeps the written order, and a
                // repeated key overwrites the earlier value.
                m[parcel.readString()!!] = parcel.readString()!!
              }
            }
          }
        },
        parcel.readBundle(NotificationPayload::class.java.classLoader)!!
      )
    }

    override fun newArray(size: Int): Array<NotificationPayload?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(campaignId)
    parcel.writeString(cuid)
    parcel.writeString(scope)
    parcel.writeString(variationId)
    parcel.writeString(senderId)
    parcel.writeString(senderSource)
    notificationBody.writeToParcel(parcel, flags)
    if (notificationExpandedDetails == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      notificationExpandedDetails.writeToParcel(parcel, flags)
    }
    // channelId is non-null but mutable, so it is written with whatever value it holds at parcel
    // time.
    parcel.writeString(channelId)
    if (customData == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // For a map {k=v} the parcel gets 1, 1, "k", "v"; a null map writes only 0.
      parcel.writeInt(customData.size)
      customData.forEach { entry ->
        parcel.writeString(entry.key)
        parcel.writeString(entry.value)
      }
    }
    // The Bundle goes last; reading it uses this class's class loader so its contents can be
    // unparceled.
    parcel.writeBundle(payload)
  }
}
