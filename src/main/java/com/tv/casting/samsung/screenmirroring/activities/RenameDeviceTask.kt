/*
 * Renames a saved device on a background thread. It looks up the stored record matching the
 * device, sets newName on it, and writes it back. It then reloads the full list into
 * activity.deviceList and logs its size. The task has no onPostExecute, so any UI refresh for the
 * new name must come from the caller.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.os.AsyncTask
import com.tv.casting.samsung.screenmirroring.model.DeviceDetailModel
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import database.DeviceRepository

internal class RenameDeviceTask(
    private val device: DeviceDetailModel,
    private val newName: String,
    private val activity: MainActivity
) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        val deviceModel: DeviceDetailModel? =
            DeviceRepository.get(MainActivity.Companion.appContext)
                .findDevice(device)

        if (deviceModel != null) {
            // When no stored record matches, deviceModel stays null, and that null is what the
            // update call below receives.
            deviceModel.deviceName = newName
        }

        DeviceRepository.get(MainActivity.Companion.appContext)
            .updateDeviceName(deviceModel)
        val updatedList = DeviceRepository.get(MainActivity.Companion.appContext)
            .deviceModel
        activity.deviceList = updatedList

        AppUtils.log(
            MainActivity.Companion.TAG,
            "doInBackground Device: " + activity.deviceList.size
        )
        return null
    }
}
