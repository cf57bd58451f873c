/*
 * Carries the collapsed notification content across a Parcel: an optional title, a required
 * message, an optional image string and an optional CallToAction. writeToParcel and
 * createFromParcel share one field order, and an int flag before the CTA tells the reader whether
 * CTA fields follow.
 */
package app.notification

import android.os.Parcel
import android.os.Parcelable

data class NotificationBody(
  val title: String?,
  val message: String,
  val image: String?,
  val cta: CallToAction?
) : Parcelable {

  companion object CREATOR : Parcelable.Creator<NotificationBody> {
    /**
     * The message is unwrapped with !!, so a parcel holding null there throws.
     */
    override fun createFromParcel(parcel: Parcel): NotificationBody {
      return NotificationBody(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null else CallToAction.CREATOR.createFromParcel(parcel)
      )
    }

    override fun newArray(size: Int): Array<NotificationBody?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(title)
    parcel.writeString(message)
    parcel.writeString(image)
    // With no CTA the parcel holds title, message, image, 0; with one it holds 1 followed by the
    // CTA's three strings.
    if (cta == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      cta.writeToParcel(parcel, flags)
    }
  }
}
