/*
 * A user's device, also stored in Room's devices table keyed by id.
 */
package android.gpswox.com.gpswoxclientv3.models.devices

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "devices")
data class Device(@PrimaryKey val id: Int, val name: String, val imei: String)
