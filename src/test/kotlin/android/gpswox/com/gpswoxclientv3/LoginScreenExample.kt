/*
 * Prints the login screen's title. It then walks the view tree depth first and prints each text
 * view's class and text, or its hint when the text is empty. The test asserts nothing and needs no
 * server.
 */
package android.gpswox.com.gpswoxclientv3

import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's start: opens the launcher under Robolectric and prints what its screen shows. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenExample {
    private fun print(view: View) {
        // Buttons and EditTexts are TextViews too, so they are printed as well.
        if (view is TextView) println("${view.javaClass.simpleName}: ${view.text.ifEmpty { view.hint }}")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }

    @Test
    fun start() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        println("${screen.title}")
        print(screen.findViewById(android.R.id.content))
    }
}
