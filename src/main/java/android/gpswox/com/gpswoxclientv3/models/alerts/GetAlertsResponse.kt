/*
 * The alerts reply, with the list nested under items.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

data class GetAlertsResponse(val items: Items) {
    data class Items(val alerts: List<Alert>)
}
