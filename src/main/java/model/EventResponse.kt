package model

/**
 * The events call's answer: one item per event of the batch, with an error where it failed.
 */
data class EventResponse(val items: List<Item>?) {
    data class Item(val id: String?, val error: Error?)

    data class Error(val code: Int?, val message: String?, val retryable: Boolean?)
}
