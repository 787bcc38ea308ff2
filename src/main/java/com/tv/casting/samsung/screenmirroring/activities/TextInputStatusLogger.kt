/*
 * Logs each text-input status reported by the TV under the literal tag "TAG"; errors are dropped.
 */
package com.tv.casting.samsung.screenmirroring.activities

import com.castsdk.core.TextInputStatusInfo
import com.castsdk.service.capability.TextInputControl
import com.castsdk.service.command.ServiceCommandError
import com.tv.casting.samsung.screenmirroring.utils.AppUtils

class TextInputStatusLogger : TextInputControl.TextInputStatusListener {
    override fun onSuccess(textInputStatusInfo: TextInputStatusInfo?) {

        AppUtils.log("TAG", "onSuccess: $textInputStatusInfo")
    }

    override fun onError(commandError: ServiceCommandError?) {}
}
