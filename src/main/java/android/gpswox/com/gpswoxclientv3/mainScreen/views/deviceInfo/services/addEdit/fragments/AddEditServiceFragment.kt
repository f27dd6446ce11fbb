/*
 * Drives a form for creating or editing a service record, with all of its state shared through an
 * activity-scoped ServicesAddEditViewModel. On activity creation it requests creation data,
 * registers observers and fills the form from any existing Data, then attaches the text watcher
 * and the date-picker button. The creation-data observer builds the expiration-by choices. The
 * validator observer checks the form and either reports a global error or builds a
 * SaveServiceObject to save. unitsOfExpirationByValue and lastServiceString hold the two values
 * not read straight from widgets, and onStop copies the whole form back into the view model as
 * Data.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.fragments

import android.app.DatePickerDialog
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServicesAddEditViewModel
import android.gpswox.com.gpswoxclientv3.models.services.Data
import android.gpswox.com.gpswoxclientv3.models.services.ExpirationByItem
import android.gpswox.com.gpswoxclientv3.models.services.SaveServiceObject
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.selector

class AddEditServiceFragment: Fragment() {
    companion object{
        /**
         * Sentinel returned by the validation chain when every check passes; any other result is
         * an error message shown through setGlobalError.
         */
        const val STATUS_OK = "ok"
    }
    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance;
     * activity!! throws if this is first read while detached, and the first read happens in
     * onActivityCreated.
     */
    private val sharedViewModel: ServicesAddEditViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ServicesAddEditViewModel::class.java)
    }
    /**
     * Key of the chosen expiration type, one of days, engine_hours or odometer, set by the
     * creation-data observer or the selector. It stays empty until that observer runs, which the
     * validator reports as expiration_by_must_be_set.
     */
    internal var unitsOfExpirationByValue: String = ""
    var lastServiceIsDays = true
    /**
     * Starts as 0 so a new form passes the last-service check; it is overwritten by the date
     * picker and by typing in etLastService, and becomes empty only if that input is cleared.
     */
    var lastServiceString: String = "0"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_edit, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers below are registered before the view lifecycle is started, and LiveData
        // delivers only to started owners. So the creation-data callback runs after
        // checkForChecklist has written the expiration label it matches against.
        sharedViewModel.getServiceCreationData()
        setObservers()
        checkForChecklist()
        setListeners()

        requireView().findViewById<CardView>(R.id.cvBtnLastService).setOnClickListener {
            val c = Calendar.getInstance()
            // Opens at today's date. monthOfYear is zero-based, as Calendar.set expects, so day 5
            // with monthOfYear 2 formats as 05-03 followed by the year.
            DatePickerDialog(requireContext(),
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val format = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    val myCal = Calendar.getInstance()
                    myCal.set(year, monthOfYear, dayOfMonth)

                    // setLastService also writes etLastService, which fires the watcher and
                    // already sets lastServiceString to this same text; the next line assigns it
                    // again.
                    setLastService(format.format(myCal.time))
                    lastServiceString = format.format(myCal.time)
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH))
                .show()
        }
    }

    private fun setListeners() {
        // This is added after checkForChecklist fills the form, so its setText does not fire it.
        // From then on lastServiceString follows what is typed in the non-days input.
        requireView().findViewById<TextInputEditText>(R.id.etLastService).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                lastServiceString = s.toString()
            }
        })
    }

    private fun prepareAsNew() {

    }

    override fun onStop() {
        // The view still exists during onStop, so requireView is valid here. Blank interval and
        // trigger fields become 0, and renewAfterExpiration stays a Boolean, unlike the 1 or 0
        // sent by saveAndSend.
        super.onStop()
        // keep the entered values so they can be restored after navigating away
        val model = Data(name = requireView().findViewById<TextInputEditText>(R.id.etServiceName).text.toString(),
            email = requireView().findViewById<TextInputEditText>(R.id.etEmail).text.toString(),
            description = requireView().findViewById<TextInputEditText>(R.id.etDescription).text.toString(),
            interval = if(requireView().findViewById<TextInputEditText>(R.id.etInterval).text.toString().isBlank()){0}else{requireView().findViewById<TextInputEditText>(R.id.etInterval).text.toString().toInt()},
            lastService = lastServiceString,
            expirationBy = unitsOfExpirationByValue,
            triggerEventLeft = if(requireView().findViewById<TextInputEditText>(R.id.etWhenLeftTriggerEvent).text.toString().isBlank()){0}else{requireView().findViewById<TextInputEditText>(R.id.etWhenLeftTriggerEvent).text.toString().toInt()},
            renewAfterExpiration = requireView().findViewById<CheckBox>(R.id.cbRenewAfterExpiration).isChecked)

        // lastService comes from lastServiceString rather than from a widget, so it holds the
        // latest picked date or typed value.
        sharedViewModel.setDataBeforeNavigating(model)

    }

    private fun setObservers() {
        // Runs the checks in a fixed order and reports only the first failure; for example, an
        // invalid email together with a blank name gives only invalidEmail. Each emission of the
        // validator triggers a full check.
        sharedViewModel.observeValidator().observe(viewLifecycleOwner, Observer {
            val result = when{
                !isEmailValid(requireView().findViewById<TextInputEditText>(R.id.etEmail).text.toString()) ->{getString(R.string.invalidEmail)}
                requireView().findViewById<TextInputEditText>(R.id.etServiceName).text.toString().isBlank() ->{getString(R.string.nameMustBeSet)}
                unitsOfExpirationByValue.isBlank() ->{getString(R.string.expiration_by_must_be_set)}
                lastServiceString.isBlank()->{getString(R.string.last_service_not_filed)}
                requireView().findViewById<TextInputEditText>(R.id.etInterval).text.toString().isBlank() ->{getString(R.string.interval_must_be_set)}
                requireView().findViewById<TextInputEditText>(R.id.etWhenLeftTriggerEvent).text.toString().isBlank()->{getString(R.string.triger_when_left)}
                // Passes when the trigger value is at most the interval: interval 10 with trigger
                // 10 passes, and interval 10 with trigger 20 fails. Both fields are non-blank here
                // because the two checks above come first.
                requireView().findViewById<TextInputEditText>(R.id.etInterval).text.toString().toInt()<requireView().findViewById<TextInputEditText>(R.id.etWhenLeftTriggerEvent).text.toString().toInt()->{getString(R.string.trigger_event_when_left_be_lesser)}
                else -> STATUS_OK
            }
            if(result == STATUS_OK){
                saveAndSend()
            }else{
                sharedViewModel.setGlobalError(result)
            }

        })
        // Builds the three choices in a fixed order, so a selector index maps straight into
        // expirationByTypes. The selector lists each title, and the chosen item's value becomes
        // unitsOfExpirationByValue.
        sharedViewModel.observeServiceCreationData().observe(viewLifecycleOwner,  Observer { response ->
            val expirationByTypes = ArrayList<ExpirationByItem>()
            expirationByTypes.add(ExpirationByItem(response.expirationBy.days, "days"))
            expirationByTypes.add(ExpirationByItem(response.expirationBy.engineHours, "engine_hours"))
            expirationByTypes.add(ExpirationByItem(response.expirationBy.odometer, "odometer"))
            // The label holds the capitalized expirationBy written by setExpirationBy, so a type
            // is preselected only when its capitalized value equals that text. Otherwise the value
            // falls back to "days".
            val preChoosenForSelection = expirationByTypes.firstOrNull { it.value?.capitalize() == requireView().findViewById<TextView>(R.id.tvUnitsOfExpirationByValue).text.toString() }
            // For existing data with expirationBy odometer, setExpirationBy wrote Odometer, so the
            // odometer item is matched and odometer is stored.
            unitsOfExpirationByValue = preChoosenForSelection?.value ?: "days"
            // The click listener is replaced each time this observer fires, so it always indexes
            // the latest list.
            requireView().findViewById<CardView>(R.id.cvBtnExpirationBy).setOnClickListener {
                requireActivity().selector(getString(R.string.expiration_by), expirationByTypes.map { it.title }){ _, index ->
                    unitsOfExpirationByValue = expirationByTypes[index].value!!
                    showNeededLayout(expirationByTypes[index])
                }
            }
            requireView().findViewById<TextView>(R.id.tvCurrentOdometerValue).text = response.odometerValue
            requireView().findViewById<TextView>(R.id.tvCurrentEngineHoursValue).text =  response.engineHoursValue

        })

    }
    //here we set layout visibile, based on what item was selected in expiration units dialog
    internal fun showNeededLayout(expirationByItem: ExpirationByItem){
        // Same visibility switch as setExpirationBy: days uses the date-picker card, and any other
        // unit uses the text input.
        if(expirationByItem.value=="days"){
            lastServiceIsDays = true
            requireView().findViewById<TextInputLayout>(R.id.containerInputLastService).setGone()

            requireView().findViewById<CardView>(R.id.cvBtnLastService).setVisible()
        }else {
            lastServiceIsDays = false
            requireView().findViewById<TextInputLayout>(R.id.containerInputLastService).setVisible()
            requireView().findViewById<CardView>(R.id.cvBtnLastService).setGone()

        }
    }
    /**
     * Checks the name again before building the request. Blank numeric fields are sent as the
     * string 0, and the checkbox is sent as 1 or 0.
     */
    private fun saveAndSend() {
        if(requireView().findViewById<TextInputEditText>(R.id.etServiceName).text.toString().isBlank()){
            sharedViewModel.setGlobalError(getString(R.string.nameMustBeSet))
            return
        }
        val saveServiceObject = SaveServiceObject(name = requireView().findViewById<TextInputEditText>(R.id.etServiceName).text.toString(),
            email = requireView().findViewById<TextInputEditText>(R.id.etEmail).text.toString(),
            description = requireView().findViewById<TextInputEditText>(R.id.etDescription).text.toString(),
            interval = if(requireView().findViewById<TextInputEditText>(R.id.etInterval).text.toString().isBlank()){"0"}else{requireView().findViewById<TextInputEditText>(R.id.etInterval).text.toString()},
            lastService = if(requireView().findViewById<TextInputEditText>(R.id.etLastService).text.toString().isBlank()){"0"}else{requireView().findViewById<TextInputEditText>(R.id.etLastService).text.toString()},
            expirationBy = unitsOfExpirationByValue,
            triggerEventWhenLeft = if(requireView().findViewById<TextInputEditText>(R.id.etWhenLeftTriggerEvent).text.toString().isBlank()){"0"}else{requireView().findViewById<TextInputEditText>(R.id.etWhenLeftTriggerEvent).text.toString()},
            renewAfterExpiration = if(requireView().findViewById<CheckBox>(R.id.cbRenewAfterExpiration).isChecked){1}else{0})
        sharedViewModel.saveAndSend(saveServiceObject)
    }

    private fun checkForChecklist() {
        // Reads the current value once instead of observing, so data set later does not refill the
        // form. With no value the form stays as the layout defines it, since prepareAsNew is
        // empty.
        val data = sharedViewModel.observeExistingData().value
        if(data!=null){
            prepareExistingData(data)
        }else{
            prepareAsNew()
        }

    }

    /**
     * Only writes widgets; unitsOfExpirationByValue is derived afterwards by the creation-data
     * observer from the label that setExpirationBy writes.
     */
    private fun prepareExistingData(data: Data) {
        setName(data.name)
        setExpirationBy(data.expirationBy)
        setInterval(data.interval)
        setLastService(data.lastService)
        setDescription(data.description)
        setTriggerWhenLeft(data.triggerEventLeft)
        setEmail(data.email)
        setRenewAfterExpires(data.renewAfterExpiration)
    }
    private fun setRenewAfterExpires(renewAfterExpiration: Boolean) {
        requireView().findViewById<CheckBox>(R.id.cbRenewAfterExpiration).isChecked = renewAfterExpiration
    }

    private fun setEmail(email: String) {
        requireView().findViewById<TextInputEditText>(R.id.etEmail).setText(email)
    }

    private fun setTriggerWhenLeft(triggerEventLeft: Int) {
        requireView().findViewById<TextInputEditText>(R.id.etWhenLeftTriggerEvent).setText(triggerEventLeft.toString())
    }

    private fun setDescription(description: String) {
        requireView().findViewById<TextInputEditText>(R.id.etDescription).setText(description)
    }

    /**
     * Writes both the card label and the text input so whichever is visible shows the value, and
     * saveAndSend can read the input in either mode.
     */
    private fun setLastService(lastService: String) {
        requireView().findViewById<TextView>(R.id.tvLastService).text = lastService
        requireView().findViewById<TextInputEditText>(R.id.etLastService).setText(lastService)
    }

    private fun setInterval(interval: Int) {
        requireView().findViewById<TextInputEditText>(R.id.etInterval).setText(interval.toString())
    }

    internal fun setExpirationBy(expirationBy: String) {
        if(expirationBy=="days"){
            requireView().findViewById<CardView>(R.id.cvBtnLastService).setVisible()
            requireView().findViewById<TextInputLayout>(R.id.containerInputLastService).setGone()
        }else{
            requireView().findViewById<CardView>(R.id.cvBtnLastService).setGone()
            requireView().findViewById<TextInputLayout>(R.id.containerInputLastService).setVisible()
        }
        // Only the first character is uppercased, so engine_hours becomes Engine_hours; the
        // creation-data observer capitalizes values the same way before comparing.
        requireView().findViewById<TextView>(R.id.tvUnitsOfExpirationByValue).text = expirationBy.capitalize()
    }

    private fun setName(name: String) {
        requireView().findViewById<TextInputEditText>(R.id.etServiceName).setText(name)
    }
}
