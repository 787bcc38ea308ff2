/*
 * Connection-dialog listener whose search action reopens the device picker on the MainActivity
 * held in appContext; cancel does nothing.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.samsung.screenmirroring.utils.DialogManager

internal class ExitDialogCallback : DialogManager.ConnectionListener {
    override fun onSearch(dialog: Dialog?) {
        (MainActivity.Companion.appContext as MainActivity).showDeviceDialog()
    }

    override fun onCancel(dialog: Dialog?) {}
}
