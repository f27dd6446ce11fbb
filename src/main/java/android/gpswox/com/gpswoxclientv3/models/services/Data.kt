package android.gpswox.com.gpswoxclientv3.models.services

/** A service as the form shows it; id 0 until the server has stored it. */
data class Data(
    val id: Int = 0, val name: String, val email: String, val description: String, val interval: Int,
    val lastService: String, val expirationBy: String, val triggerEventLeft: Int, val renewAfterExpiration: Boolean
)
