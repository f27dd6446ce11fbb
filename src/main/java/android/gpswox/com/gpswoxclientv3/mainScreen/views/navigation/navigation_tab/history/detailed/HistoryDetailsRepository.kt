/*
 * Fetches a device's route history and its paged history messages over Retrofit, and reports every
 * outcome to HistoryDetailsViewModel. Each request first turns the DeviceHistoryData object into a
 * map with Jackson and hands it to NetworkingManager. Success with data goes to the view model's
 * data setters. An empty result, a parsed error body, a generic error string or the throwable's
 * message goes to setGlobalActivityError instead. The two page fields make repeated
 * fetchHistoryMessages calls walk forward through the pages until the last one reported by the
 * server.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.models.history.historyMessages.HistoryMessagesResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryDetailsRepository(
    private val viewModel: HistoryDetailsViewModel,
    private val app: Application
) {

    /**
     * Next page to request; it starts at 1 and grows by one only after a successful messages
     * response.
     */
    private var historyMessagesPage: Int = 1
    /**
     * Last page reported by the server; it starts at 1 so the first call passes the guard.
     * Example: the server reports lastPage 3, so pages 1, 2 and 3 are fetched; the counter then
     * reaches 4, 3 >= 4 fails, and later calls only log.
     */
    private var lastHistoryMessagePage: Int = 1


    fun getDeviceHistory(data: HistorySelectActivity.DeviceHistoryData) {
        val mapper = ObjectMapper()
        // convertValue reads the data object's properties into a map; the cast to Map<String,
        // Any?> is unchecked.
        val mappedObject = mapper.convertValue(data, Map::class.java) as Map<String, Any?>
        Log.e("getDeviceHistory", "Mapped Object: $mappedObject")

        NetworkingManager().getDeviceHistory(mappedObject)
            .enqueue(object : Callback<HistoryResponse> {
                override fun onResponse(call: Call<HistoryResponse>, response: Response<HistoryResponse>) {
                    if (response.isSuccessful && response.body() != null) {
                        val historyResponse = response.body()!!
                        Log.d("getDeviceHistory", "Response successful: $historyResponse")
                        // An empty items list is reported as an error message rather than passed
                        // on as an empty history.
                        if (historyResponse.items.isNotEmpty()) {
                            Log.d("getDeviceHistory", "History data found: ${historyResponse.items.size} items")
                            viewModel.prepareIncomedData(historyResponse)
                        } else {
                            Log.w("getDeviceHistory", "No history for this interval")
                            viewModel.setGlobalActivityError("No history for this interval...")
                        }
                    } else if (response.errorBody() != null) {
                        Log.e("getDeviceHistory", "Response error: ${response.code()}")
                        viewModel.setGlobalActivityError(
                            NetworkingHelper.handleErrorBody(response.errorBody()!!)
                        )
                    } else {
                        Log.e("getDeviceHistory", "Unknown error occurred")
                        viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                    }
                }

                override fun onFailure(call: Call<HistoryResponse>, t: Throwable) {
                    // localizedMessage can be null, so the generic error string is used in that
                    // case.
                    val errorMessage = t.localizedMessage ?: app.getString(R.string.errorHappened)
                    Log.e("getDeviceHistory", "Request failed: $errorMessage")
                    viewModel.setGlobalActivityError(errorMessage)
                }
            })
    }
    fun fetchHistoryMessages(deviceData: HistorySelectActivity.DeviceHistoryData) {
        // The guard is checked before the request, so once the counter passes the last page, no
        // further request is made.
        if (lastHistoryMessagePage >= historyMessagesPage){
            val mapper = ObjectMapper()
            val mappedObject = mapper.convertValue(deviceData, Map::class.java) as Map<String, Any?>
            Log.e("fetchHistoryMessages", "Mapped Object: $mappedObject")
            NetworkingManager().getDeviceHistoryMessages(mappedObject, historyMessagesPage)
                .enqueue(object : Callback<HistoryMessagesResponse> {
                    override fun onResponse(call: Call<HistoryMessagesResponse>, response: Response<HistoryMessagesResponse>) {
                        if (response.isSuccessful && response.body() != null) {
                            val historyMessagesResponse = response.body()!!
                            Log.d("fetchHistoryMessages", "Response successful: $historyMessagesResponse")
                            // Both page fields change before total is checked, so an empty page
                            // still advances the counter. Failures and error responses leave them
                            // unchanged, so the next call asks for the same page again.
                            lastHistoryMessagePage = historyMessagesResponse.messages.lastPage
                            historyMessagesPage++
                            if (historyMessagesResponse.messages.total > 0) {
                                Log.d("fetchHistoryMessages", "Messages data found: ${historyMessagesResponse.messages.total} messages")
                                // Only this page's data list is handed over.
                                viewModel.setHistoryMessagesDataList(historyMessagesResponse.messages.data)
                            } else {
                                Log.w("fetchHistoryMessages", "No messages found for this interval")
                                // The literal string "NULL" is sent as the error when the response
                                // reports zero messages.
                                viewModel.setGlobalActivityError("NULL")
                            }
                        } else if (response.errorBody() != null) {
                            Log.e("fetchHistoryMessages", "Response error: ${response.code()}")
                            viewModel.setGlobalActivityError(
                                NetworkingHelper.handleErrorBody(response.errorBody()!!)
                            )
                        } else {
                            Log.e("fetchHistoryMessages", "Unknown error occurred")
                            viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                        }
                    }

                    override fun onFailure(call: Call<HistoryMessagesResponse>, t: Throwable) {
                        val errorMessage = t.localizedMessage ?: app.getString(R.string.errorHappened)
                        Log.e("fetchHistoryMessages", "Request failed: $errorMessage")
                        viewModel.setGlobalActivityError(errorMessage)
                    }
                })
        }else{
            Log.d("fetchHistoryMessages", "No more pages to fetch: lastHistoryMessagePage=$lastHistoryMessagePage, historyMessagesPage=$historyMessagesPage")

        }

    }

}
