/*
 * Reacts to a cast command result. An error is only logged with its message. A success is logged
 * and then hides both response icons on the given activity, so the icons stay visible only until a
 * command succeeds.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.view.View
import android.widget.ImageView
import com.castsdk.service.capability.listeners.ResponseListener
import com.castsdk.service.command.ServiceCommandError
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import ids.ViewIds

internal class CommandResponseListener(private val activity: MainActivity) : ResponseListener<Any> {
    override fun onError(commandError: ServiceCommandError?) {
        AppUtils.log(MainActivity.Companion.TAG, "onError: " + commandError?.message)
    }

    override fun onSuccess(response: Any?) {
        AppUtils.log(MainActivity.Companion.TAG, "onSuccess: $response")
        // The ?. calls skip an icon that findViewById cannot find in the current layout.
        activity.findViewById<ImageView?>(ViewIds.responseIconFirst)
            ?.setVisibility(View.GONE)
        activity.findViewById<ImageView?>(ViewIds.responseIconSecond)
            ?.setVisibility(View.GONE)
    }
}
