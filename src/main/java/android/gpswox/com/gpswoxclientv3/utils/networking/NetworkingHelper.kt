/*
 * Turns Retrofit outcomes into either a parsed body or one user-facing message. callback routes
 * each answer to one of two lambdas, and handleErrorBody pulls the server's text out of an error
 * body.
 */
package android.gpswox.com.gpswoxclientv3.utils.networking

import android.gpswox.com.gpswoxclientv3.App
import android.gpswox.com.gpswoxclientv3.R
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object NetworkingHelper {
    /** The server's message from a JSON error body, or the generic error text when there is none. */
    fun handleErrorBody(errorBody: ResponseBody?): String = try {
        // Any failure lands in the catch and gives the generic text: no body, text that is not
        // JSON, a JSON array, or a missing "message" field (get gives null, so asString throws).
        // For example {"message":"Wrong password"} gives Wrong password.
        JsonParser.parseString(errorBody?.string().orEmpty()).asJsonObject.get("message").asString
    } catch (e: Exception) {
        App.instance.getString(R.string.errorHappened)
    }

    /** Hands on a successful answer's body, or else the server's message or the failure's. */
    fun <T> callback(onError: (String) -> Unit, onSuccess: (T) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A 2xx answer with an empty body is treated as an error, so onSuccess never receives
            // null.
            if (response.isSuccessful && body != null) onSuccess(body) else onError(handleErrorBody(response.errorBody()))
        }

        // A transport failure such as a refused connection reports the exception's own message
        // when it has one.
        override fun onFailure(call: Call<T>, t: Throwable) =
            onError(t.localizedMessage ?: App.instance.getString(R.string.errorHappened))
    }
}
