/*
 * The service form ready to send, with numbers as text and the renew flag as an integer.
 */
package android.gpswox.com.gpswoxclientv3.models.services

data class SaveServiceObject(
    val name: String, val email: String, val description: String, val interval: String, val lastService: String,
    val expirationBy: String, val triggerEventWhenLeft: String, val renewAfterExpiration: Int
)
