/*
 * Wraps the history reply; each item gives a status and its from and to text.
 */
package android.gpswox.com.gpswoxclientv3.models.history

/** The device's history between two moments: its drives and stops, in order. */
data class HistoryResponse(val items: List<Item>) {
    data class Item(val status: String, val from: String, val to: String)
}
