/*
 * Hosts the device add/edit screens behind a bottom navigation bar and saves through
 * AddEditSharedViewModel. Device JSON in "edit_device_extra" is parsed and handed to the view
 * model before navigation and observers are set up. The save button stays hidden until the view
 * model allows it. A non-zero device id leads to an update, and zero leads to a create. A true
 * call status closes the activity, and error messages appear as toasts.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.navigation.ui.setupWithNavController

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_add_edit_object.*

class AddEditObjectActivity : BaseActivity() {
    private val navController by lazy {
        Navigation.findNavController(this, R.id.mainNavigationFragmentHost)
    }
    // Taken from the activity's provider, so fragments that ask the activity for this class get
    // the same instance.
    private val sharedViewModel by lazy {
        ViewModelProviders.of(this).get(AddEditSharedViewModel::class.java)
    }

    companion object {
        private const val TAG = "AddEditObjectActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "AddEditObjectActivity")
        setContentView(R.layout.activity_add_edit_object)

        // Stays hidden until observeSaveButtonStatus emits true.
        fabSaveDevice.hide()

        handleIntentExtras()
        initNavigation()
        setObservers()
        setListeners()
    }

    private fun setListeners() {
        // Save device with all data
        fabSaveDevice.setOnClickListener {
            val data = sharedViewModel.getDeviceInfo()
            val editingID = sharedViewModel.getDeviceId()

            // An id of 0 means no device was set for editing, so a new device is created.
            if (editingID != 0) {
                // Edit existing
                sharedViewModel.updateDevice(editingID, data)
            } else {
                // Create new
                sharedViewModel.createDevice(data)
            }
        }
    }

    private fun setObservers() {
        // Watch for save button visibility
        sharedViewModel.observeSaveButtonStatus().observe(this) {
            if (it) {
                fabSaveDevice.show()
            } else {
                fabSaveDevice.hide()
            }
        }

        sharedViewModel.observeCallStatus().observe(this) {
            if (it) this.finish()
        }

        sharedViewModel.observeErrorMessage().observe(this) {
            // A null message is ignored, and an empty string shows the generic something_wrong
            // text instead.
            it ?: return@observe

            if (it != "") {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initNavigation() {
        bottomNavigation.setupWithNavController(navController)

        fabExit.setOnClickListener {
            finish()
        }
    }

    private fun handleIntentExtras() {
        // Data editing on this device page.
        val extra = intent.getStringExtra("edit_device_extra")

        extra?.let {
            val device = Gson().fromJson(extra, Device::class.java)
            // Gson returns null for the JSON text "null", so the device is only set when parsing
            // produced an object.
            device?.let {
                sharedViewModel.setEditingDevice(it)
            }

            Log.i(TAG, "Device received: ${device}")
        } ?: run {
            Log.w(TAG, "No device extra found in intent")
        }
    }
}
