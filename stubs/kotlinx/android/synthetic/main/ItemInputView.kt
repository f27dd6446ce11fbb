// Stand-in for the view accessor that the kotlin-android-extensions plugin generated for
// item_input (the plugin no longer runs): looks the view up in the given row.
package kotlinx.android.synthetic.main.item_input.view

import android.gpswox.com.gpswoxclientv3.R
import android.view.View
import com.google.android.material.textfield.TextInputEditText

val View.etActivity: TextInputEditText get() = findViewById(R.id.etActivity)
