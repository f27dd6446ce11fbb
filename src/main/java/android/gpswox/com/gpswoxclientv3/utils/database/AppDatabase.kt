/*
 * Keeps the user's devices in a local Room table. DeviceDao reads them sorted by name and writes a
 * list, where a row whose key already exists is overwritten. Room rejects these calls on the main
 * thread, so callers run them on a worker thread.
 */
package android.gpswox.com.gpswoxclientv3.utils.database

import android.content.Context
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

@Dao
interface DeviceDao {
    @Query("SELECT * FROM devices ORDER BY name")
    fun getAll(): List<Device>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(devices: List<Device>)
}

/** The user's devices as the main screen last downloaded them. */
@Database(entities = [Device::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao

    companion object {
        /**
         * Builds a new database handle on every call and does not reuse one. Passing the
         * application context means no activity is held by the database.
         */
        fun getDatabase(context: Context): AppDatabase =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database").build()
    }
}
