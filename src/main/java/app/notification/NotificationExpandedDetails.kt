/*
 * Carries the expanded view content across a Parcel: a required message, an optional image, a list
 * of CallToActions and an ExpandedStyle. The list travels as a count followed by that many CTA
 * records, so both directions must keep the order message, image, count, CTAs, style.
 */
package app.notification

import android.os.Parcel
import android.os.Parcelable

data class NotificationExpandedDetails(
  val message: String,
  val image: String?,
  val ctas: List<CallToAction>,
  val style: ExpandedStyle
) : Parcelable {

  companion object CREATOR : Parcelable.Creator<NotificationExpandedDetails> {
    /**
     * The count presizes the ArrayList and drives repeat, so a count of 0 gives an empty list,
     * never null.
     */
    override fun createFromParcel(parcel: Parcel): NotificationExpandedDetails {
      return NotificationExpandedDetails(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt().let { count ->
          ArrayList<CallToAction>(count).also { ctaList ->
            repeat(count) { ctaList.add(CallToAction.CREATOR.createFromParcel(parcel)) }
          }
        },
        ExpandedStyle.valueOf(parcel.readString()!!)
      )
    }

    override fun newArray(size: Int): Array<NotificationExpandedDetails?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(message)
    parcel.writeString(image)
    // The count goes first so the reader knows how many CTA records to consume before it reads the
    // style string.
    parcel.writeInt(ctas.size)
    ctas.forEach { it.writeToParcel(parcel, flags) }
    parcel.writeString(style.name)
  }
}
