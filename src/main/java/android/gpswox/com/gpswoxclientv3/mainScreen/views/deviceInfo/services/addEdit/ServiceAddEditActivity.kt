/*
 * Hosts the service form. The shared ServicesAddEditViewModel receives the device id and, when
 * editing, the decoded service; AddEditServiceFragment then renders the form. The save button asks
 * the view model to validate. Errors become toasts, and a true save result closes the screen.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.fragments.AddEditServiceFragment
import android.gpswox.com.gpswoxclientv3.models.services.Data
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

/** Adds a service to the device "device_id", or edits the one passed as JSON in "service". */
class ServiceAddEditActivity : AppCompatActivity() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(ServicesAddEditViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_add_edit)
        // Read on every creation, before the fragment can request creation data for this id; a
        // missing extra gives 0.
        viewModel.deviceId = intent.getIntExtra("device_id", 0)
        if (savedInstanceState == null) {
            // Only on first creation, because the view model keeps serviceId and existingData
            // across rotation. With no extra, serviceId stays 0, so saveAndSend adds a new service
            // rather than updating one.
            intent.getStringExtra("service")?.let {
                val service = Gson().fromJson(it, Data::class.java)
                viewModel.serviceId = service.id
                viewModel.setDataBeforeNavigating(service)
            }
            supportFragmentManager.beginTransaction().replace(R.id.serviceContainer, AddEditServiceFragment()).commit()
        }
        findViewById<FloatingActionButton>(R.id.fabSave).setOnClickListener { viewModel.validate() }
        viewModel.observeGlobalError().observe(this) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        // saveSuccess starts false, so only a later true from a successful save finishes the
        // activity.
        viewModel.observeSaveSuccess().observe(this) { if (it) finish() }
    }
}
