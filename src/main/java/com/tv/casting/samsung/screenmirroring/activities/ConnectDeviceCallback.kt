/*
 * Connects to the chosen device only after an interstitial ad is dismissed.
 */
package com.tv.casting.samsung.screenmirroring.activities

import com.castsdk.device.ConnectableDevice
import com.tv.casting.samsung.screenmirroring.utils.AdManager

internal class ConnectDeviceCallback(private val device: ConnectableDevice) :
    AdManager.AdsController.InterstitialShowCallback {
    override fun onInterstitialDismissed() {
        // The listener is added before connect() so it receives the connection events.
        device.addListener(MainActivity.Companion.connectableDeviceListener)
        device.connect()
    }
}
