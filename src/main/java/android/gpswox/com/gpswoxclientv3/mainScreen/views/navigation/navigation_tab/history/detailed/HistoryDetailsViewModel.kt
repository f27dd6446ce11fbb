/*
 * Holds the results of a history search for HistoryDetailsActivity. load keeps the search and asks
 * HistoryDetailsRepository for the history and the first page of messages. The repository is given
 * this view model, and the public setters are where results and errors enter the observed
 * LiveData.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed

import android.app.Application
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.models.history.historyMessages.HistoryMessagesResponse
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class HistoryDetailsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = HistoryDetailsRepository(this, application)
    /**
     * Set by load; calling loadNextMessages before load throws, because the lateinit is still
     * unset.
     */
    private lateinit var search: HistorySelectActivity.DeviceHistoryData
    private val history = MutableLiveData<List<HistoryResponse.Item>>()
    private val messages = MutableLiveData<List<HistoryMessagesResponse.Message>>()
    private val globalError = MutableLiveData<String>()

    fun observeHistory(): LiveData<List<HistoryResponse.Item>> = history

    fun observeMessages(): LiveData<List<HistoryMessagesResponse.Message>> = messages

    fun observeGlobalError(): LiveData<String> = globalError

    /** Loads the history and the first page of messages of the search. */
    fun load(data: HistorySelectActivity.DeviceHistoryData) {
        search = data
        repository.getDeviceHistory(data)
        repository.fetchHistoryMessages(data)
    }

    fun loadNextMessages() = repository.fetchHistoryMessages(search)

    fun prepareIncomedData(response: HistoryResponse) {
        history.value = response.items
    }

    /** Each page is added below the ones before it. */
    fun setHistoryMessagesDataList(list: List<HistoryMessagesResponse.Message>) {
        // For example, 50 messages already held plus a page of 50 gives 100; the first page starts
        // from an empty list.
        messages.value = messages.value.orEmpty() + list
    }

    fun setGlobalActivityError(message: String) {
        globalError.value = message
    }
}
