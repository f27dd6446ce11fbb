/*
 * Holds a service form's state for the activity and its fragment. The creation data (unit titles
 * and counters) is fetched on request. validate only raises a flag that the form observes.
 * saveAndSend turns the checked form into a field map and either adds or updates the service.
 * Server and network errors arrive as text in globalError.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit

import android.gpswox.com.gpswoxclientv3.models.services.Data
import android.gpswox.com.gpswoxclientv3.models.services.SaveServiceObject
import android.gpswox.com.gpswoxclientv3.models.services.ServiceCreationDataResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fasterxml.jackson.databind.ObjectMapper

/** A device's service form, shared by ServiceAddEditActivity and AddEditServiceFragment. */
class ServicesAddEditViewModel : ViewModel() {
    var deviceId = 0
    /** The service being edited; 0 while a new one is added. */
    var serviceId = 0
    private val serviceCreationData = MutableLiveData<ServiceCreationDataResponse>()
    /**
     * Only ever set to true here; a new observer receives that last value when it subscribes.
     */
    private val validator = MutableLiveData<Boolean>()
    private val existingData = MutableLiveData<Data>()
    private val globalError = MutableLiveData<String>()
    private val saveSuccess = MutableLiveData(false)

    /**
     * Uses whatever deviceId holds at the moment of the call, so the activity sets the id first.
     */
    fun getServiceCreationData() = NetworkingManager().getServiceCreationData(deviceId)
        .enqueue(NetworkingHelper.callback(::setGlobalError) { serviceCreationData.value = it })

    fun observeServiceCreationData(): LiveData<ServiceCreationDataResponse> = serviceCreationData

    /** The save button asks the form to check itself; a valid form calls saveAndSend. */
    fun validate() {
        validator.value = true
    }

    fun observeValidator(): LiveData<Boolean> = validator

    fun observeExistingData(): LiveData<Data> = existingData

    fun setDataBeforeNavigating(data: Data) {
        existingData.value = data
    }

    fun setGlobalError(message: String) {
        globalError.value = message
    }

    fun observeGlobalError(): LiveData<String> = globalError

    fun observeSaveSuccess(): LiveData<Boolean> = saveSuccess

    fun saveAndSend(service: SaveServiceObject) {
        @Suppress("UNCHECKED_CAST")
        val fields = ObjectMapper().convertValue(service, Map::class.java) as Map<String, Any?>
        // serviceId 0 means adding. Any other id, set when the activity received an existing
        // service, updates that service.
        val call = if (serviceId != 0) NetworkingManager().updateService(deviceId, serviceId, fields)
        else NetworkingManager().addService(deviceId, fields)
        // A success flips saveSuccess to true, which the activity takes as its cue to finish.
        call.enqueue(NetworkingHelper.callback(::setGlobalError) { saveSuccess.value = true })
    }
}
