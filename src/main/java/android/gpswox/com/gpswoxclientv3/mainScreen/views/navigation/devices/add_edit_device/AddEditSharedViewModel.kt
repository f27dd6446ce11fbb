/*
 * Holds the device form shared by an activity and its fragments. Fields report their values
 * through setDeviceInfo, which also recomputes whether saving is allowed. createDevice and
 * updateDevice send a map to NetworkingManager. Both calls share one callback, which sets
 * callStatus on success or errorMessage on failure.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device

import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The device form's state, shared by AddEditObjectActivity and its fragments. */
class AddEditSharedViewModel : ViewModel() {
    /** The device being edited; it has no value while a new one is added. */
    private val editingDevice = MutableLiveData<Device>()
    /**
     * A plain map, not LiveData: it holds every field typed so far, keyed as the fragments name
     * them, such as name and imei.
     */
    private val deviceInfo = mutableMapOf<String, String>()
    private val saveButtonStatus = MutableLiveData(false)
    private val callStatus = MutableLiveData(false)
    private val errorMessage = MutableLiveData<String?>()

    /**
     * One instance serves both calls. A reply outside the 2xx range puts the parsed error body
     * into errorMessage, and callStatus stays unchanged.
     */
    private val callback = object : Callback<SuccessResponse> {
        override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
            if (response.isSuccessful) callStatus.value = true
            else errorMessage.value = NetworkingHelper.handleErrorBody(response.errorBody())
        }

        // "" stands for the generic error text.
        override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
            errorMessage.value = ""
        }
    }

    fun setEditingDevice(device: Device) {
        editingDevice.value = device
    }

    fun observeEditingDevice(): LiveData<Device> = editingDevice

    /**
     * 0 stands for a device not yet saved, as when no device was set for editing.
     */
    fun getDeviceId() = editingDevice.value?.id ?: 0

    fun getDeviceInfo(): Map<String, String> = deviceInfo

    /** Keeps a form value; the device can be saved once its name and IMEI are set. */
    fun setDeviceInfo(key: String, value: String) {
        deviceInfo[key] = value
        // For example, name Van 3 with an empty imei keeps the button off; a string of only spaces
        // counts as missing too.
        saveButtonStatus.value = !deviceInfo["name"].isNullOrBlank() && !deviceInfo["imei"].isNullOrBlank()
    }

    fun createDevice(data: Map<String, String>) = NetworkingManager().addDevice(data).enqueue(callback)

    fun updateDevice(id: Int, data: Map<String, String>) = NetworkingManager().updateDevice(id, data).enqueue(callback)

    fun observeSaveButtonStatus(): LiveData<Boolean> = saveButtonStatus

    fun observeCallStatus(): LiveData<Boolean> = callStatus

    fun observeErrorMessage(): LiveData<String?> = errorMessage
}
