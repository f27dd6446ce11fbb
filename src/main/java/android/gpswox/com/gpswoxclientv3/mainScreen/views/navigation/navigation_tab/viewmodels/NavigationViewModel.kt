/*
 * Supplies the fixed main menu: six entries, each pairing a title string resource with an action
 * number from 1 to 6.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.viewmodels

import android.gpswox.com.gpswoxclientv3.R
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NavigationViewModel : ViewModel() {
    /** A menu entry: the string resource of its title and the action NavigationFragment runs on a tap. */
    data class MenuItem(val id: Int, val buttonActionType: Int)

    /**
     * Set once at creation and never changed, so observers receive this one list.
     */
    private val menuItems = MutableLiveData(listOf(
        MenuItem(R.string.add_device, 1),
        MenuItem(R.string.history, 2),
        MenuItem(R.string.tools, 3),
        MenuItem(R.string.setup, 4),
        MenuItem(R.string.getSupport, 5),
        MenuItem(R.string.logout, 6)
    ))

    fun observeMenuItems(): LiveData<List<MenuItem>> = menuItems
}
