package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.App
import android.gpswox.com.gpswoxclientv3.R

/** The title of a checklist template type, an index into template_type; "" while none is chosen. */
fun getCorrectItemType(type: Int): String = App.instance.resources.getStringArray(R.array.template_type).getOrElse(type) { "" }
