package com.tv.casting.samsung.screenmirroring.activities

import android.view.View
import com.tv.casting.samsung.screenmirroring.R
import com.tv.casting.samsung.screenmirroring.app.MyApplication
import com.tv.casting.samsung.screenmirroring.utils.AdManager
import com.tv.casting.samsung.screenmirroring.utils.AppState
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import java.util.Calendar

/**
 * Handles rewarded-ad results: both paths reset the count, then route to Wi-Fi settings, the
 * remote or a retry dialog.
 */
internal class AdCallbacks(private val fragment: MainActivity.RemoteFragment, private val view: View) :
    AdManager.AdsController.RewardedShowCallback {
    override fun onRewardEarned() {
        AppState.count = 0
        MyApplication.instance?.preferenceStore?.count = AppState.count

        // Store the time at which the reward period ends
        val currentTime: Calendar = Calendar.getInstance()
        AppUtils.log(
            MainActivity.Companion.logTag,
            "dismissAds currentTime: " + currentTime.timeInMillis
        )
        // With rewardMinutes = 2, a reward earned at t ms stores t + 120000 ms.
        currentTime.add(Calendar.MINUTE, AppUtils.rewardMinutes)
        AppUtils.log(
            MainActivity.Companion.logTag,
            "dismissAds add 2 minute: " + currentTime.timeInMillis
        )
        MyApplication.instance?.preferenceStore?.rewardTime = currentTime.timeInMillis
        (MainActivity.Companion.getContext() as MainActivity).resetAdTimer()
        // Wi-Fi is checked first; the remote and a retry both need it.
        if (!AppUtils.isWifiConnected(fragment.requireActivity())) {
            (MainActivity.Companion.getContext() as MainActivity).showWifiSettings()
        } else if (AppState.connectedDevice?.isConnected == true) {
            fragment.showRemote(view)
        } else {
            val dialogManager = MainActivity.Companion.dialogManager
            // Without a dialog manager, no retry prompt is shown.
            if (dialogManager != null) {
                dialogManager.showConnectionIssueDialog(
                    fragment.requireActivity(),
                    fragment.resources.getString(R.string.str_remote_connection_issue_msg),
                    RetryFallbackDialogCallback()
                )
            }
        }
    }

    /**
     * Dismissing without a reward changes nothing.
     */
    override fun onRewardDismissed() {
    }

    override fun onRewardShowFailed() {
        AppState.count = 0
        MyApplication.instance?.preferenceStore?.count = AppState.count

        AppUtils.log(MainActivity.Companion.logTag, "failedToLoad: ")
        // Stores 0, a time already past, as the reward end.
        MyApplication.instance?.preferenceStore?.rewardTime = 0L
        if (!AppUtils.isWifiConnected(fragment.requireActivity())) {
            (MainActivity.Companion.getContext() as MainActivity).showWifiSettings()
        } else if (AppState.connectedDevice?.isConnected == true) {
            fragment.showRemote(view)
        } else {
            val dialogManager = MainActivity.Companion.dialogManager
            if (dialogManager != null) {
                dialogManager.showConnectionIssueDialog(
                    fragment.requireActivity(),
                    fragment.resources.getString(R.string.str_remote_connection_issue_msg),
                    RetryDialogCallback()
                )
            }
        }
        // Loads the next rewarded ad because this one could not be shown.
        AdManager.loadTvRewarded(fragment.requireActivity())
    }
}
