/*
 * Keeps the checklist templates for the templates screen and its dialog. They load when the view
 * model is created. Create and update calls go to NetworkingManager, and each accepted save raises
 * success and reloads the list. Failures land in globalError as text.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The user's checklist templates; a save that the server accepts reloads them. */
class ServiceTemplatesViewModel : ViewModel() {
    private val templates = MutableLiveData<List<TemplateData>>()
    /**
     * Raised by a save and lowered only by resetDialog, so a true here means a save since the last
     * reset.
     */
    private val success = MutableLiveData(false)
    private val globalError = MutableLiveData<String>()

    init {
        // Runs once per view model, so rotating the screen does not fetch again.
        loadTemplates()
    }

    private fun loadTemplates() = NetworkingManager().getTemplates()
        .enqueue(NetworkingHelper.callback(::setGlobalError) { templates.value = it })

    private fun onSaved() {
        success.value = true
        loadTemplates()
    }

    fun observeTemplates(): LiveData<List<TemplateData>> = templates

    fun observeSuccess(): LiveData<Boolean> = success

    fun observeGlobalError(): LiveData<String> = globalError

    /**
     * Call this before reusing the dialog; otherwise a success from an earlier save still reads
     * true.
     */
    fun resetDialog() {
        success.value = false
    }

    fun createNewTemplate(name: String, activities: List<String>, type: Int) =
        NetworkingManager().createTemplate(name, type, activities).enqueue(NetworkingHelper.callback(::setGlobalError) { onSaved() })

    fun updateTemplateData(id: Int, name: String, rows: Map<String, String>, rowList: List<String>, type: Int) =
        NetworkingManager().updateTemplate(id, name, type, rows, rowList).enqueue(NetworkingHelper.callback(::setGlobalError) { onSaved() })

    fun setGlobalError(message: String) {
        globalError.value = message
    }
}
