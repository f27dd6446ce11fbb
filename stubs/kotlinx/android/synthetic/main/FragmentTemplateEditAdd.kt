// Stand-in for the view accessors that the kotlin-android-extensions plugin generated for
// fragment_template_edit_add (the plugin no longer runs): each looks its view up in the fragment.
package kotlinx.android.synthetic.main.fragment_template_edit_add

import android.gpswox.com.gpswoxclientv3.R
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

/**
 * Unlike the plugin, which cached lookups and gave null with no fragment view, these search on
 * each call and throw instead.
 */
val Fragment.cvBtnType: CardView get() = requireView().findViewById(R.id.cvBtnType)
val Fragment.tvTypeValue: TextView get() = requireView().findViewById(R.id.tvTypeValue)
val Fragment.fabExit: FloatingActionButton get() = requireView().findViewById(R.id.fabExit)
val Fragment.fabSave: FloatingActionButton get() = requireView().findViewById(R.id.fabSave)
val Fragment.etTemplateName: TextInputEditText get() = requireView().findViewById(R.id.etTemplateName)
val Fragment.btnAddView: Button get() = requireView().findViewById(R.id.btnAddView)
val Fragment.llActivitysContainer: LinearLayout get() = requireView().findViewById(R.id.llActivitysContainer)
