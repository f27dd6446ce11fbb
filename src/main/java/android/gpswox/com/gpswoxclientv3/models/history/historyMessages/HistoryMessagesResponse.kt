/*
 * One page of history messages: the total count, the last page number and that page's positions
 * with time and speed.
 */
package android.gpswox.com.gpswoxclientv3.models.history.historyMessages

data class HistoryMessagesResponse(val messages: Messages) {
    data class Messages(val total: Int, val lastPage: Int, val data: List<Message>)
    data class Message(val time: String, val lat: Double, val lng: Double, val speed: Int)
}
