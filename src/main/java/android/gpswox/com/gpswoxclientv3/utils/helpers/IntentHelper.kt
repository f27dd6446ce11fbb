/*
 * Opens the system chooser for a message with the given recipients and subject already filled in.
 */
package android.gpswox.com.gpswoxclientv3.utils.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri

class IntentHelper {
    /** Lets the user pick an e-mail app, with the addresses and subject filled in. */
    fun openEmailIntent(context: Context, chooserTitle: String, subject: String, addresses: Array<String>) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle e-mail. The
        // recipients go in as an extra rather than in the URI.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, addresses)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        context.startActivity(Intent.createChooser(intent, chooserTitle))
    }
}
