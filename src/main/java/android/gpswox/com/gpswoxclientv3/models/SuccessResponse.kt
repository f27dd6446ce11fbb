/*
 * A bare reply that carries only a numeric status from the server.
 */
package android.gpswox.com.gpswoxclientv3.models

data class SuccessResponse(val status: Int)
