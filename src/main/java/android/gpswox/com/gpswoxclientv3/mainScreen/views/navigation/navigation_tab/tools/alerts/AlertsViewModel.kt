/*
 * Keeps the user's alerts. Creating the view model starts AlertsRepository's load, and results
 * come back through the list setters. These either replace the whole list or patch a single alert
 * by id.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class AlertsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Public so screens can call edit and delete on the repository directly.
     */
    val repository = AlertsRepository(application, this)
    private val alerts = MutableLiveData<List<Alert>>()
    private val globalError = MutableLiveData<String>()

    init {
        repository.getAllAlerts()
    }

    fun observeAlerts(): LiveData<List<Alert>> = alerts

    fun observeGlobalError(): LiveData<String> = globalError

    fun setAlertsList(list: List<Alert>) {
        alerts.value = list
    }

    fun updateListAfterActiveStatusChange(alert: Alert) {
        // Swaps in the alert with the same id and keeps the positions; an unknown id changes
        // nothing.
        alerts.value = alerts.value.orEmpty().map { if (it.id == alert.id) alert else it }
    }

    fun updateListAfterDelete(alert: Alert) {
        alerts.value = alerts.value.orEmpty().filter { it.id != alert.id }
    }

    fun setGlobalError(message: String) {
        globalError.value = message
    }
}
