package utils

/**
 * Checks what the public API is given before anything is queued.
 */
object EventValidator {
    class ValidationResult(private val message: String?) {
        fun hasError(): Boolean = message != null

        fun errorMessage(): String = message ?: ""
    }

    fun validateEventName(eventName: String?): ValidationResult =
        ValidationResult(if (eventName.isNullOrBlank()) "Event name should not be empty" else null)

    fun validateCuid(cuid: String?): ValidationResult =
        ValidationResult(if (cuid.isNullOrBlank()) "cuid should not be empty" else null)
}
