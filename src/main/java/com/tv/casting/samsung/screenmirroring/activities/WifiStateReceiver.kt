/*
 * Reacts to Wi-Fi network state broadcasts. On connected, it waits one second and then calls
 * onWifiConnected; on disconnected, it calls onWifiDisconnected at once. Other states, a missing
 * network info and other actions are ignored.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Handler

class WifiStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
            val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
            when (info?.state) {
                // Handler() binds to the looper of the thread running onReceive, so the delayed
                // call runs on that same thread.
                NetworkInfo.State.CONNECTED -> Handler().postDelayed({
                    retryConnection()
                }, 1000
                )

                NetworkInfo.State.DISCONNECTED -> MainActivity.Companion.onWifiDisconnected()
                else -> {}
            }
        }
    }

    private fun retryConnection() {
        MainActivity.Companion.onWifiConnected()
    }
}
