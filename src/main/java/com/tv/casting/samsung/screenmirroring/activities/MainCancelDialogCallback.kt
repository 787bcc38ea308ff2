/*
 * Connection-dialog listener that reopens the device picker on the activity it was given, not the
 * static appContext; cancel does nothing.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.samsung.screenmirroring.utils.DialogManager

internal class MainCancelDialogCallback(private val activity: MainActivity) : DialogManager.ConnectionListener {
    override fun onSearch(dialog: Dialog?) {
        activity.showDeviceDialog()
    }

    override fun onCancel(dialog: Dialog?) {}
}
