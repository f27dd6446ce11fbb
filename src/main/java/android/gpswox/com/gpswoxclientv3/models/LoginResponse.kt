/*
 * The login reply; apiKey is what LoginActivity stores as api_key.
 */
package android.gpswox.com.gpswoxclientv3.models

data class LoginResponse(val apiKey: String)
