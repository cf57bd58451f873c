/*
 * Holds one call to action (optional text, an ActionType and an optional target string) and moves
 * it through a Parcel as three strings.
 */
package app.notification

import android.os.Parcel
import android.os.Parcelable

data class CallToAction(
  val actionText: String?,
  val type: ActionType,
  val action: String?
) : Parcelable {

  companion object CREATOR : Parcelable.Creator<CallToAction> {
    override fun createFromParcel(parcel: Parcel): CallToAction {
      // Reads text, type and target in the order writeToParcel wrote them; the type goes through
      // valueOf, so a name that is not an ActionType constant throws.
      return CallToAction(
        parcel.readString(),
        ActionType.valueOf(parcel.readString()!!),
        parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<CallToAction?> {
      return arrayOfNulls(size)
    }
  }

  override fun toString(): String {
    return "CTA(actionText=$actionText, type=$type, action=$action)"
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * No presence marker is written, so a holder of an optional CTA must write its own flag first.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(actionText)
    parcel.writeString(type.name)
    parcel.writeString(action)
  }
}
