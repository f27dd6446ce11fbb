/*
 * Declares the tracking server's REST calls as a Retrofit interface and builds the implementation
 * that NetworkingManager delegates to. Every request goes through one shared OkHttp client that
 * appends the stored api_key query parameter. Every callback is posted to the main looper. The
 * base URL is read once, when a NetworkingManager is constructed, so a changed server_url setting
 * only reaches managers created after the change.
 */
package android.gpswox.com.gpswoxclientv3.utils.networking

import android.gpswox.com.gpswoxclientv3.App
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.LoginResponse
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.GetAlertsResponse
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.models.history.historyMessages.HistoryMessagesResponse
import android.gpswox.com.gpswoxclientv3.models.services.ServiceCreationDataResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.os.Handler
import android.os.Looper
import net.alexandroid.shpref.ShPref
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

/** The tracking server's calls; every one carries the API key that login stored. */
@JvmSuppressWildcards
interface TrackingApi {
    // The fields are form-encoded, so an @ in the e-mail is sent as %40.
    @FormUrlEncoded @POST("login")
    fun login(@Field("email") email: String, @Field("password") password: String): Call<LoginResponse>

    @GET("devices")
    fun getDevices(): Call<List<Device>>

    // Each map entry becomes one form field, named by its key.
    @FormUrlEncoded @POST("devices")
    fun addDevice(@FieldMap data: Map<String, String>): Call<SuccessResponse>

    @FormUrlEncoded @POST("devices/{id}")
    fun updateDevice(@Path("id") id: Int, @FieldMap data: Map<String, String>): Call<SuccessResponse>

    @GET("history")
    fun getDeviceHistory(@QueryMap data: Map<String, Any?>): Call<HistoryResponse>

    @GET("history/messages")
    fun getDeviceHistoryMessages(@QueryMap data: Map<String, Any?>, @Query("page") page: Int): Call<HistoryMessagesResponse>

    @GET("alerts")
    fun getAlerts(): Call<GetAlertsResponse>

    // The Boolean is sent as its text, for example active=false.
    @FormUrlEncoded @POST("alerts/{id}/active")
    fun changeAlertStatus(@Path("id") id: Int, @Field("active") active: Boolean): Call<SuccessResponse>

    @DELETE("alerts/{id}")
    fun deleteAlert(@Path("id") id: Int): Call<SuccessResponse>

    @GET("devices/{id}/services/creation-data")
    fun getServiceCreationData(@Path("id") deviceId: Int): Call<ServiceCreationDataResponse>

    @FormUrlEncoded @POST("devices/{id}/services")
    fun addService(@Path("id") deviceId: Int, @FieldMap service: Map<String, Any?>): Call<SuccessResponse>

    @FormUrlEncoded @POST("devices/{id}/services/{serviceId}")
    fun updateService(@Path("id") deviceId: Int, @Path("serviceId") serviceId: Int, @FieldMap service: Map<String, Any?>): Call<SuccessResponse>

    @GET("templates")
    fun getTemplates(): Call<List<TemplateData>>

    // Each list element becomes its own rows[] field, in list order, with the brackets encoded as
    // %5B%5D.
    @FormUrlEncoded @POST("templates")
    fun createTemplate(@Field("name") name: String, @Field("type") type: Int, @Field("rows[]") rows: List<String>): Call<SuccessResponse>

    /** rows holds the existing rows as rows[id]; rowList holds every row, the new ones last. */
    @FormUrlEncoded @POST("templates/{id}")
    fun updateTemplate(
        @Path("id") id: Int, @Field("name") name: String, @Field("type") type: Int,
        @FieldMap rows: Map<String, String>, @Field("rows[]") rowList: List<String>
    ): Call<SuccessResponse>
}

/** One client for every NetworkingManager(): it reads the stored API key on each request. */
private val client = OkHttpClient.Builder().addInterceptor { chain ->
    val url = chain.request().url.newBuilder().addQueryParameter("api_key", ShPref.getString("api_key", "")).build()
    // The request is rebuilt around the extended URL. addQueryParameter appends, so a URL that
    // already carried api_key would end up with two.
    chain.proceed(chain.request().newBuilder().url(url).build())
}.build()
/**
 * This main-looper handler is shared by every API instance and serves as Retrofit's callback
 * executor.
 */
private val mainThread = Handler(Looper.getMainLooper())

/** The server's base URL is a setting: the server_url string, which ShPref's "server_url" overrides. */
private fun createApi(): TrackingApi {
    // Each call makes a new Retrofit and proxy. Retrofit throws unless the base URL ends in a
    // slash, because the endpoints are relative paths.
    return Retrofit.Builder()
        .baseUrl(ShPref.getString("server_url", App.instance.getString(R.string.server_url)))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        // Answers arrive on the main thread, as on a phone.
        .callbackExecutor { mainThread.post(it) }
        .build()
        .create(TrackingApi::class.java)
}

/**
 * Each instance calls createApi() once, at construction. After the server_url setting changes,
 * create a new NetworkingManager to pick up the new URL.
 */
class NetworkingManager : TrackingApi by createApi()
