/*
 * A menu button's text and the action number that a tap reports.
 */
package android.gpswox.com.gpswoxclientv3.models

data class NavigationButton(val title: String, val buttonActionType: Int)
