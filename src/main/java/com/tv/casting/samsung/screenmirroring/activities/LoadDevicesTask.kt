/*
 * Saves a device on a background thread, then reloads every saved device into the activity's
 * deviceList. Back on the main thread, it shows the saved-devices title when the list has entries,
 * and it shows the empty-state layout when the list is empty.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.os.AsyncTask
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tv.casting.samsung.screenmirroring.model.DeviceDetailModel
import ids.ViewIds
import database.DeviceRepository

internal class LoadDevicesTask(private val device: DeviceDetailModel, private val activity: MainActivity) :
    AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        DeviceRepository.get(MainActivity.Companion.appContext).saveDevice(device)
        val updatedList = DeviceRepository.get(MainActivity.Companion.appContext)
            .deviceModel
        // onPostExecute runs only after this returns, so it reads the list assigned here.
        activity.deviceList = updatedList
        return null
    }

    override fun onPostExecute(unused: Void?) {
        super.onPostExecute(unused)
        if (activity.deviceList.isEmpty()) {
            val savedTitle = activity.findViewById<TextView>(ViewIds.savedDevicesTitle)
            savedTitle?.setVisibility(View.GONE)
            // Unlike the title, this lookup has no null check, so the empty-state layout must be
            // in the activity's view whenever the list is empty.
            activity.findViewById<LinearLayout>(ViewIds.emptyDevicesLayout).setVisibility(View.VISIBLE)
        } else {
            val savedTitle = activity.findViewById<TextView>(ViewIds.savedDevicesTitle)
            savedTitle?.setVisibility(View.VISIBLE)
            val emptyLayout = activity.findViewById<LinearLayout>(ViewIds.emptyDevicesLayout)
            emptyLayout?.setVisibility(View.GONE)
        }
    }
}
