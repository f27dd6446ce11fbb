/*
 * One alert: its id, its display name and whether it is switched on.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

data class Alert(val id: Int, val name: String, val active: Boolean)
