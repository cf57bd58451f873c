/*
 * A serializable holder of a single registration flag, read through isEnabled and shown by
 * toString.
 */
package device

class RegistrationConfig(private var isFCMRegistrationEnabled: Boolean) : java.io.Serializable {

    fun isEnabled(): Boolean {
        return isFCMRegistrationEnabled
    }

    override fun toString(): String {
        return "(isRegistrationEnabled=$isFCMRegistrationEnabled)"
    }

    companion object
}
