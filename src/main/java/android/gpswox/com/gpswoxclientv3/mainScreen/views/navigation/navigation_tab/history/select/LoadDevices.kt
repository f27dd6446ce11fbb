package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select

import android.gpswox.com.gpswoxclientv3.models.devices.Device

/** The devices that the main screen stored, off the main thread. */
fun loadDevices(activity: HistorySelectActivity): List<Device> = activity.appDatabase.deviceDao().getAll()
