/*
 * Lets a Device appear in the search dialog, listed under its name.
 */
package android.gpswox.com.gpswoxclientv3.models.history

import android.gpswox.com.gpswoxclientv3.models.devices.Device
import ir.mirrajabi.searchdialog.Searchable

class SearchModel(val device: Device) : Searchable {
    override fun getTitle(): String = device.name
}
