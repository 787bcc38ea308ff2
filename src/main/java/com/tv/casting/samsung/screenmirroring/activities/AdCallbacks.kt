/*
 * Handles the outcome of a rewarded ad shown from the remote screen. Both the earned and failed
 * paths reset the click counter in AppState and in the preference store. The earned path stores
 * when the reward period ends, and the failed path clears it. Each path then continues the remote
 * action the same way: with no Wi-Fi an interstitial is scheduled, with a connected TV the number
 * key is sent, and otherwise a connection dialog offers a new device search. A failed show also
 * starts loading the next rewarded ad, and dismissal does nothing.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.view.View
import com.tv.casting.samsung.screenmirroring.R
import com.tv.casting.samsung.screenmirroring.app.MyApplication
import com.tv.casting.samsung.screenmirroring.utils.AdManager
import com.tv.casting.samsung.screenmirroring.utils.AppState
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import java.util.Calendar

/**
 * MainActivity.appContext must hold a MainActivity, or the casts below throw; view may be null and
 * is only handed on to sendNumberKey.
 */
internal class AdCallbacks(private val fragment: MainActivity.RemoteFragment, private val view: View?) :
    AdManager.AdsController.RewardedShowCallback {
    override fun onRewardEarned() {
        // The memory value and the stored count are reset together, so both read 0 afterwards.
        AppState.clickCount = 0
        MyApplication.application?.preferenceStore?.count = AppState.clickCount

        // Store the time at which the reward period ends
        val currentTime: Calendar = Calendar.getInstance()
        AppUtils.log(
            MainActivity.Companion.TAG,
            "dismissAds currentTime: " + currentTime.timeInMillis
        )
        // For example, with a current time of 10:00 and rewardMinutes of 5, rewardTime is stored
        // as the epoch millis of 10:05.
        currentTime.add(Calendar.MINUTE, AppUtils.rewardMinutes)
        AppUtils.log(
            MainActivity.Companion.TAG,
            "dismissAds add 2 minute: " + currentTime.timeInMillis
        )
        MyApplication.application?.preferenceStore?.rewardTime = currentTime.timeInMillis
        (MainActivity.Companion.appContext as MainActivity).updateFreeAccessTimer()
        // Wi-Fi is checked first, so without it neither the key is sent nor the dialog shown, even
        // if a device object exists.
        if (!AppUtils.isWifiConnected(fragment.requireActivity())) {
            (MainActivity.Companion.appContext as MainActivity).scheduleInterstitial()
        } else if (AppState.connectedDevice?.isConnected == true) {
            fragment.sendNumberKey(view)
        } else {
            val dialogManager = MainActivity.Companion.dialogManager
            // With no dialog manager set, the connection dialog is skipped and nothing else is
            // done.
            if (dialogManager != null) {
                dialogManager.showConnectionDialog(
                    fragment.requireActivity(),
                    fragment.resources.getString(R.string.str_remote_connection_issue_msg),
                    RetryFallbackDialogCallback()
                )
            }
        }
    }

    override fun onRewardDismissed() {
    }

    override fun onRewardShowFailed() {
        AppState.clickCount = 0
        MyApplication.application?.preferenceStore?.count = AppState.clickCount

        AppUtils.log(MainActivity.Companion.TAG, "failedToLoad: ")
        // A rewardTime of 0 leaves no active reward period.
        MyApplication.application?.preferenceStore?.rewardTime = 0L
        if (!AppUtils.isWifiConnected(fragment.requireActivity())) {
            (MainActivity.Companion.appContext as MainActivity).scheduleInterstitial()
        } else if (AppState.connectedDevice?.isConnected == true) {
            fragment.sendNumberKey(view)
        } else {
            val dialogManager = MainActivity.Companion.dialogManager
            if (dialogManager != null) {
                dialogManager.showConnectionDialog(
                    fragment.requireActivity(),
                    fragment.resources.getString(R.string.str_remote_connection_issue_msg),
                    RetryDialogCallback()
                )
            }
        }
        // Loading runs after the branch above, so the next attempt has an ad ready whichever
        // branch ran.
        AdManager.Companion.loadTvRewarded(fragment.requireActivity())
    }
}
