/*
 * Looks up the stored detail for the connected device's IP address on a background thread, then on
 * the main thread puts its name into MainActivity's device name text view. The deviceDetail field
 * carries the result from doInBackground to onPostExecute.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.widget.TextView
import com.tv.casting.samsung.screenmirroring.model.DeviceDetailModel
import com.tv.casting.samsung.screenmirroring.utils.AppState
import ids.ViewIds
import database.DeviceRepository

@SuppressLint("NewApi")
class DeviceDetailLoader : android.os.AsyncTask<Void, Void, Void>() {
    private var deviceDetail:DeviceDetailModel?=null
    override fun doInBackground(vararg params: Void?): Void? {
        // The !! throws if AppState.connectedDevice is null when the task runs. The result stays
        // in deviceDetail for onPostExecute to read.
        deviceDetail=DeviceRepository.get(MainActivity.appContext).getDeviceDetail(AppState.connectedDevice!!.getIpAddress())
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        // A null detail leaves the shown name unchanged. MainActivity.appContext must be a
        // MainActivity, or the cast throws.
        if(deviceDetail!=null){
            var activity=MainActivity.appContext as MainActivity
            val deviceName: TextView? = activity.findViewById(ViewIds.deviceNameText)
            deviceName?.text=deviceDetail?.deviceName
        }
    }
}
