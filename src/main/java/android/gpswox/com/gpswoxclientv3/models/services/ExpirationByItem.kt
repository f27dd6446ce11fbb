/*
 * An expiration choice: its title and a value that may be absent.
 */
package android.gpswox.com.gpswoxclientv3.models.services

data class ExpirationByItem(val title: String, val value: String?)
