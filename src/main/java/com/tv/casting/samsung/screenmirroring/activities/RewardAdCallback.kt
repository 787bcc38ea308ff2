/*
 * Handles the result of showing a rewarded ad and then carries on with the remote key press given
 * by code. Both failure and reward reset the click count in memory and in the preference store.
 * Each then takes one of three paths: schedule an interstitial when offline, send the key when a
 * device is connected, or show the connection issue dialog. Failure sets rewardTime to 0 and
 * preloads the next rewarded ad. A reward sets rewardTime ahead and refreshes the timer. Dismissal
 * does nothing.
 */
package com.tv.casting.samsung.screenmirroring.activities

import com.tv.casting.samsung.screenmirroring.R
import com.tv.casting.samsung.screenmirroring.app.MyApplication
import com.tv.casting.samsung.screenmirroring.utils.AdManager
import com.tv.casting.samsung.screenmirroring.utils.AppState
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import java.util.Calendar

/**
 * code is the remote key that is passed to sendRemoteKey once the ad step ends.
 */
class RewardAdCallback(private val activity: MainActivity, private val code: Int) :
    AdManager.AdsController.RewardedShowCallback {
    override fun onRewardDismissed() {
    }

    override fun onRewardShowFailed() {
        AppState.clickCount = 0
        MyApplication.application?.preferenceStore?.count=AppState.clickCount
        AppUtils.log(MainActivity.TAG, "failedToLoad: ")
        MyApplication.application?.preferenceStore?.rewardTime=0
        if (!AppUtils.isNetworkAvailable(activity)) {
            activity.scheduleInterstitial()
        } else if (AppState.connectedDevice != null && AppState.connectedDevice!!.isConnected) {
            activity.sendRemoteKey(code, " failed reward")
        } else {
            // With no dialogManager set, this path does nothing. Its dialog uses the retry
            // callback, while the reward path uses the cancel callback.
            if (MainActivity.dialogManager != null) {
                MainActivity.dialogManager!!.showConnectionDialog(
                    activity,
                    activity.getResources().getString(R.string.str_remote_connection_issue_msg),
                    MainRetryDialogCallback(activity)
                )
            }
        }
        // This runs after whichever of the three paths was taken, so a new rewarded ad is always
        // requested after a failure.
        AdManager.Companion.loadTvRewarded(activity)
    }

    override fun onRewardEarned() {
        AppState.clickCount = 0
        MyApplication.application?.preferenceStore?.count=AppState.clickCount
        // reward time is now plus AppUtils.rewardMinutes
        val calendar = Calendar.getInstance()
        AppUtils.log(MainActivity.TAG, "dismissAds currentTime: " + calendar.timeInMillis)
        // The stored rewardTime is now plus rewardMinutes. For example, a 10:00 call with 2
        // minutes stores the millisecond timestamp for 10:02.
        calendar.add(
            Calendar.MINUTE,
            AppUtils.rewardMinutes
        )
        AppUtils.log(MainActivity.TAG, "dismissAds add 2 minute: " + calendar.timeInMillis)
        MyApplication.application?.preferenceStore?.rewardTime=calendar.timeInMillis
        // This runs after the new rewardTime is saved.
        activity.updateFreeAccessTimer()

        if (!AppUtils.isNetworkAvailable(activity)) {
            activity.scheduleInterstitial()
        } else if (AppState.connectedDevice != null && AppState.connectedDevice!!.isConnected) {
            activity.sendRemoteKey(code, "get Reward")
        } else {
            if (MainActivity.dialogManager != null) {
                MainActivity.dialogManager!!.showConnectionDialog(
                    activity,
                    activity.getResources().getString(R.string.str_remote_connection_issue_msg),
                    MainCancelDialogCallback(activity)
                )
            }
        }
    }

}
