/*
 * Stores a device on a background thread and logs how many devices are saved. Back on the main
 * thread, it simulates a tap on the device name text, but only while the overlay layout is
 * visible. That tap runs the name view's own click handler, as if the user had tapped it.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.os.AsyncTask
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tv.casting.samsung.screenmirroring.model.DeviceDetailModel
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import ids.ViewIds
import database.DeviceRepository

internal class SaveDeviceTask(private val device: DeviceDetailModel) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        // Update the stored device if it is already known, otherwise add it
        if (DeviceRepository.get(MainActivity.Companion.appContext)
                .findDevice(device) != null
        ) {
            DeviceRepository.get(MainActivity.Companion.appContext)
                .updateDevice(device)
        } else {
            DeviceRepository.get(MainActivity.Companion.appContext)
                .addDevice(device)
        }
        // The log runs a further repository read only to get the count.
        AppUtils.log(
            MainActivity.Companion.TAG,
            "doInBackground Device: " + DeviceRepository.get(
                MainActivity.Companion.appContext
            )
                .deviceModel.size
        )
        return null
    }

    override fun onPostExecute(unused: Void?) {
        super.onPostExecute(unused)
        // The cast throws if appContext does not hold a MainActivity.
        val mainActivityContext = MainActivity.Companion.appContext
        val overlay: ConstraintLayout? =
            (mainActivityContext as MainActivity).findViewById(ViewIds.overlayLayout)
        // A missing overlay view means no click is simulated.
        if (overlay != null) {
            if (overlay.getVisibility() == View.VISIBLE) {
                (MainActivity.Companion.appContext as MainActivity).findViewById<View>(ViewIds.deviceNameText).performClick()
            }
        }
    }
}
