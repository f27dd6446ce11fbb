/*
 * Sends alert requests through NetworkingManager and reports each outcome to the AlertsViewModel
 * given in the constructor. Each method enqueues a Retrofit call, so the view model is updated
 * later, in a callback, not when the method returns. All three methods handle outcomes the same
 * way. A successful response with a body triggers the view model update. A successful response
 * without a body reports response.message(). An unsuccessful response reports the parsed error
 * body, or a generic string if there is none. A transport failure reports the exception's
 * localized message or the same generic string.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.gpswox.com.gpswoxclientv3.models.alerts.GetAlertsResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * app is used only to read the fallback error string resource.
 */
class AlertsRepository(private val app: Application, private val viewModel: AlertsViewModel) {


    /**
     * The request sends alert.active as it currently is. On success, the same alert object is
     * passed back to the view model to update its list.
     */
    fun editActiveStatus(alert: Alert) {
        NetworkingManager().changeAlertStatus(alert.id, alert.active).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    // Only the presence of a body is checked, and its contents are not read.
                    if (response.body() != null) {
                        viewModel.updateListAfterActiveStatusChange(alert)
                    } else viewModel.setGlobalError(response.message())
                } else {
                    if (response.errorBody() != null) {
                        // errorBody is checked for null first, and
                        // NetworkingHelper.handleErrorBody turns it into the message shown.
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                // localizedMessage may be null, so the generic error string is used in that case.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }
        })
    }

    /**
     * The alert is removed from the view model's list only after the server confirms the delete.
     */
    fun deleteAlert(alert: Alert) {
        NetworkingManager().deleteAlert(alert.id).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        viewModel.updateListAfterDelete(alert)
                    } else viewModel.setGlobalError(response.message())
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }
        })
    }

    fun getAllAlerts() {
        NetworkingManager().getAlerts().enqueue(object : Callback<GetAlertsResponse> {
            override fun onResponse(call: Call<GetAlertsResponse>, response: Response<GetAlertsResponse>) {
                if (response.isSuccessful) {
                    val successResponse = response.body()
                    if (successResponse != null) {
                        // The alerts list nested under the response's items is passed whole to the
                        // view model.
                        viewModel.setAlertsList(successResponse.items.alerts)
                    } else viewModel.setGlobalError(response.message())
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

            override fun onFailure(call: Call<GetAlertsResponse>, t: Throwable) {
                // This is the same fallback as in the other two calls, so a network failure with
                // no message still produces an error text.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }
        })
    }
}
