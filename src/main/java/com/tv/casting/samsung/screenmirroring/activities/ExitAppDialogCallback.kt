/*
 * Answers the exit prompt: yes closes this activity and those below it in its task via
 * finishAffinity, and no only dismisses the dialog.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.app.Dialog
import com.tv.casting.samsung.screenmirroring.utils.DialogManager

internal class ExitAppDialogCallback(private val activity: MainActivity) : DialogManager.ExitListener {
    override fun onYes(dialog: Dialog?) {
        activity.finishAffinity()
    }

    override fun onNo(dialog: Dialog?) {
        dialog?.dismiss()
    }
}
