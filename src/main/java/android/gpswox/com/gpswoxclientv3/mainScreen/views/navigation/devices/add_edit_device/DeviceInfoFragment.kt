/*
 * Shows the device's name and IMEI fields and copies each edit into the activity-scoped
 * AddEditSharedViewModel, which uses them to decide whether saving is allowed. When a device is
 * being edited, its values are copied into the fields.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device

import android.gpswox.com.gpswoxclientv3.R
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

/** The device's name and IMEI, filled from the device being edited. */
class DeviceInfoFragment : Fragment(R.layout.fragment_device_info) {
    private val sharedViewModel by lazy {
        // Scoped to the activity, so sibling fragments see the same form state.
        ViewModelProviders.of(requireActivity()).get(AddEditSharedViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val name = view.findViewById<EditText>(R.id.etDeviceName)
        val imei = view.findViewById<EditText>(R.id.etImei)
        name.doAfterTextChanged { sharedViewModel.setDeviceInfo("name", it.toString()) }
        imei.doAfterTextChanged { sharedViewModel.setDeviceInfo("imei", it.toString()) }
        // setText fires the text watchers registered above, so filling in an edited device also
        // stores its name and IMEI and updates the save button. This only works because the
        // watchers are registered first.
        sharedViewModel.observeEditingDevice().observe(viewLifecycleOwner) {
            name.setText(it.name)
            imei.setText(it.imei)
        }
    }
}
