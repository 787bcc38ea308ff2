/*
 * Handles the connection dialog for MainActivity: cancel does nothing, and search reopens the
 * device dialog.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.samsung.screenmirroring.utils.DialogManager

class RetryDialogListener(private val activity: MainActivity) :
    DialogManager.ConnectionListener {
    override fun onCancel(dialog: Dialog?) {
    }

    override fun onSearch(dialog: Dialog?) {
        activity.showDeviceDialog()
    }
}
