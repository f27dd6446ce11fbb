/*
 * A full-screen dialog that creates or edits a checklist template made of a name, a type picked
 * from a string array, and a variable list of activity text rows. In edit mode, onViewCreated
 * fills the form from the template JSON in the arguments, then wires the close, save, add-row and
 * type-selector clicks and watches the view model's success flag. Save checks the name, gathers
 * the row texts from editTextList, and calls either updateTemplateData or createNewTemplate. A
 * true success value shows a toast, resets the view model and dismisses the dialog.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.gpswox.com.gpswoxclientv3.utils.adapters.getCorrectItemType
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_template_edit_add.*
import kotlinx.android.synthetic.main.item_input.view.*

import org.jetbrains.anko.selector

class TemplateEditAddFragment : DialogFragment() {
    /**
     * Stays -1 when the user never picks a type, and is then sent to the view model as -1;
     * otherwise it holds data.type or the selector index.
     */
    var selectedType = -1
    /**
     * Parsed once, on first access, from the "template" argument; null data is stored by
     * newInstance as the JSON text "null", which Gson parses back to null, so templateData is null
     * in create mode.
     */
    private val templateData: TemplateData? by lazy { Gson().fromJson(arguments?.getString("template"), TemplateData::class.java) }
    /**
     * Rebuilt on each save from every row's text, and only sent by the create path.
     */
    private val activitysArrayList = arrayListOf<String>()
    private lateinit var viewModel: ServiceTemplatesViewModel

    companion object {
        /**
         * Passing null data opens the dialog in create mode; a non-null value switches it to edit
         * mode. The data goes in the arguments, so a dialog that the system recreates keeps it.
         */
        fun newInstance(data: TemplateData? = null, viewModel: ServiceTemplatesViewModel): TemplateEditAddFragment {
            val fragment = TemplateEditAddFragment()
            fragment.arguments = Bundle().apply { putString("template", Gson().toJson(data)) }
            fragment.viewModel = viewModel
            return fragment
        }

        /**
         * Sentinel returned by fieldsIsValid; any other value is an error message that goes to
         * setGlobalError.
         */
        const val FIELDS_VALID = "OK"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Animations
        val lp = dialog?.window?.attributes
        lp?.windowAnimations = R.style.DialogAnimations

        return inflater.inflate(R.layout.fragment_template_edit_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog that the system recreates takes the activity's view model, which newInstance handed in.
        if (!::viewModel.isInitialized) viewModel = ViewModelProviders.of(requireActivity()).get(ServiceTemplatesViewModel::class.java)

        if (templateData != null) {
            prepareExistingView(templateData!!)
        }

        setNavigation()
        setListeners()
        setObservers()
    }

    private fun setObservers() {
        // Bound to viewLifecycleOwner, so the observer is removed with the view; resetDialog is
        // called before the dismissal.
        viewModel.observeSuccess().observe(viewLifecycleOwner) { status ->
            if (status) {
                Toast.makeText(requireActivity(), "Added", Toast.LENGTH_SHORT).show()
                viewModel.resetDialog()
                dismissAllowingStateLoss()
            }
        }
    }

    private fun setListeners() {
        // Type selector
        cvBtnType.setOnClickListener {
            val stringArray = resources.getStringArray(R.array.template_type)
            val list = stringArray.toMutableList()
            // The index is the position in the template_type array, and getCorrectItemType turns
            // it into the shown label.
            requireActivity().selector(getString(R.string.type), list) { _, index ->
                selectedType = index
                tvTypeValue.text = getCorrectItemType(selectedType)
            }
        }
    }

    private fun setNavigation() {
        // Close fragment
        fabExit.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // Post template
        fabSave.setOnClickListener {
            val fieldsValid: String = fieldsIsValid()

            if (fieldsValid == FIELDS_VALID) {
                val rowsMap = mutableMapOf<String, String>()
                val rowList = mutableListOf<String>()
                // Cleared on each save so that a repeated tap does not append the rows a second
                // time.
                activitysArrayList.clear()

                editTextList.forEach {
                    // Nullable field pick
                    val id = it.first

                    // Check if null (for existing rows)
                    if (id != null) {
                        // Rows that came from the template are keyed by their id, so id 7 becomes
                        // the key "rows[7]" mapped to that row's current text.
                        val resultFromPut = rowsMap.put("rows[$id]", it.second.text.toString())

                        // Add to the list
                        if (resultFromPut == null) {
                            rowList.add(it.second.text.toString())
                        }
                    } else {
                        // Add to the list
                        rowList.add(it.second.text.toString())
                    }

                    activitysArrayList.add(it.second.text.toString())
                }

                // Update existing data
                if (templateData != null) {
                    // Edit mode sends id-keyed texts plus rowList, while create mode sends every
                    // row's text in container order.
                    viewModel.updateTemplateData(templateData!!.id, etTemplateName.text.toString(), rowsMap, rowList, selectedType)
                } else {
                    viewModel.createNewTemplate(etTemplateName.text.toString(), activitysArrayList, selectedType)
                }
            } else {
                viewModel.setGlobalError(fieldsValid)
            }
        }

        // Add view
        btnAddView.setOnClickListener {
            // The row is inflated without a parent and then added to the container, which is the
            // order that editTextList follows.
            val view = layoutInflater.inflate(R.layout.item_input, null)
            llActivitysContainer.addView(view)
            view.etActivity.setText("")

            // A null id marks the row as new for the save logic.
            editTextList.add(Pair(null, view.etActivity))
        }
    }

    private fun fieldsIsValid(): String {
        // Only the name is checked, and a blank or whitespace-only name fails; rows and type are
        // not checked.
        if (etTemplateName.text.isNullOrBlank()) return getString(R.string.nameMustBeSet)
        return FIELDS_VALID
    }

    private fun prepareExistingView(data: TemplateData) {
        selectedType = data.type
        etTemplateName.setText(data.name)
        tvTypeValue.text = getCorrectItemType(selectedType)

        data.templateData.forEach {
            val view = layoutInflater.inflate(R.layout.item_input, null)
            llActivitysContainer.addView(view)
            view.etActivity.setText(it.activity)

            // The id is kept so that save can key this row's edited text as rows[id].
            editTextList.add(Pair(it.id, view.etActivity))
        }
    }

    override fun getTheme(): Int = R.style.FullScreenDialogStyle

    override fun onStart() {
        super.onStart()
        // Runs in onStart, once the dialog window exists, to stretch it to the full screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Pairs of row id and input, in the same order as the views in llActivitysContainer. The list
     * is filled by prepareExistingView and by btnAddView.
     */
    private val editTextList = mutableListOf<Pair<Int?, TextInputEditText>>()
}
