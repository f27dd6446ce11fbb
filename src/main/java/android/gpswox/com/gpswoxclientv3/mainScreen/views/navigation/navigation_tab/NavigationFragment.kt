/*
 * Shows a vertical menu of navigation buttons under the stored user email, and turns each button's
 * action type into a screen change, a support email or a logout. onCreateView builds the adapter
 * and RecyclerView and fills the username. onActivityCreated then starts observing the view
 * model's menu items, so the adapter already exists when the first list arrives. Each emitted list
 * becomes NavigationButton entries with localized labels. Logout clears preferences, the Firebase
 * installation and FCM token, and notifications, then restarts at the login screen in a fresh
 * task.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.SetupActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.ToolsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.viewmodels.NavigationViewModel
import android.gpswox.com.gpswoxclientv3.models.NavigationButton
import android.gpswox.com.gpswoxclientv3.utils.adapters.NavButtonsAdapter
import android.gpswox.com.gpswoxclientv3.utils.helpers.IntentHelper
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import net.alexandroid.shpref.ShPref
import org.jetbrains.anko.startActivity

class NavigationFragment : Fragment() {
    /**
     * Set in onCreateView; prepareRc and prepareViewInfo read it, so they must run after
     * inflation.
     */
    private lateinit var rootView: View

    /**
     * Resolved on first access in setObservers and scoped to this fragment, so it survives
     * configuration changes with it.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(NavigationViewModel::class.java)
    }

    /**
     * Assigned by setupAdapter through prepareRc during onCreateView; setObservers submits lists
     * to it, which would throw if observing began before that.
     */
    private lateinit var adapter: NavButtonsAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.navigation_fragment, container, false)

        prepareRc()
        prepareViewInfo()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
    }

    private fun setObservers() {
        // Every emission rebuilds the whole button list; each item's id is used as a string
        // resource id, so getString turns it into the visible label.
        viewModel.observeMenuItems().observe(this) { items ->
            val listNavButtons: ArrayList<NavigationButton> = arrayListOf()
            items.forEach { item ->
                listNavButtons.add(NavigationButton(getString(item.id), item.buttonActionType))
            }
            // The previous list is replaced rather than extended, so the view model's emission is
            // the full menu.
            adapter.submitList(listNavButtons)
        }
    }

    private fun prepareViewInfo() {
        // When no "user_email" value is stored, the welcome string is shown instead.
        rootView.findViewById<TextView>(R.id.tvUsername).text =
            ShPref.getString("user_email", getString(R.string.welcome))
    }

    private fun setupAdapter() {
        // buttonActionType values of the menu items
        adapter = NavButtonsAdapter { buttonActionType ->
            when (buttonActionType) {
                1 -> {
                    requireActivity().startActivity<AddEditObjectActivity>()
                }
                2 -> {
                    requireActivity().startActivity<HistorySelectActivity>()
                }
                3 -> {
                    requireActivity().startActivity<ToolsActivity>()
                }
                4 -> {
                    requireActivity().startActivity<SetupActivity>()
                }
                5 -> {
                    // The helper receives the support subject, a body of the prefix plus app name
                    // plus " app", and a one-element recipient array.
                    IntentHelper().openEmailIntent(
                        requireContext(),
                        getString(R.string.getSupport),
                        getString(R.string.support_prefix_text) + getString(R.string.app_name) + " app",
                        arrayOf(getString(R.string.support_email))
                    )
                }
                6 -> {
                    // Preferences are cleared first; the two Firebase deletions that follow run
                    // asynchronously and their results are only logged, so navigation does not
                    // wait for them.
                    ShPref.clear()
                    clearFirebaseInstance()
                    clearAllNotifications(requireContext())
                    navigateToLoginScreen()
                }
            }
        }
    }

    private fun clearAllNotifications(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes only notifications this app has posted.
        notificationManager.cancelAll() // Clear all notifications from the system dashboard
    }

    private fun clearFirebaseInstance() {
        // The installation and token deletions are independent requests; a failure in either is
        // logged and does not stop logout.
        FirebaseInstallations.getInstance().delete().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d(TAG, "Firebase instance ID reset successfully.")
            } else {
                Log.e(TAG, "Failed to reset Firebase instance ID.")
            }
        }

        // Delete FCM token
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d("LogoutUser", "FCM token deleted successfully.")
            } else {
                Log.e("LogoutUser", "Failed to delete FCM token.")
            }
        }
    }

    private fun navigateToLoginScreen() {
        val intent = Intent(activity, LoginActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes the existing activities, so Back cannot
            // return to the logged-in screens.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
        // activity can be null once the fragment is detached, in which case finish is skipped.
        activity?.finish()
    }

    private fun prepareRc() {
        setupAdapter()
        rootView.findViewById<RecyclerView>(R.id.rcMenuButtons).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.rcMenuButtons).adapter = adapter
    }

    companion object {
        private const val TAG = "NavigationFragment"
        /**
         * Takes no arguments, so there is no argument bundle to restore.
         */
        fun newInstance(): NavigationFragment {
            return NavigationFragment()
        }
    }
}
