/*
 * Connection-dialog listener used after a rewarded ad is earned; search reopens the device picker
 * on appContext's MainActivity.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.samsung.screenmirroring.utils.DialogManager

internal class RetryFallbackDialogCallback() : DialogManager.ConnectionListener {
    override fun onSearch(dialog: Dialog?) {
        (MainActivity.Companion.appContext as MainActivity).showDeviceDialog()
    }

    override fun onCancel(dialog: Dialog?) {}
}
