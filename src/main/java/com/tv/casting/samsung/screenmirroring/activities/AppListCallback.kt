/*
 * Replaces the shared AppState.appList with the apps the TV launcher reports; a null list leaves
 * it empty, and errors change nothing.
 */
package com.tv.casting.samsung.screenmirroring.activities

import com.castsdk.core.AppInfo
import com.castsdk.service.capability.Launcher
import com.castsdk.service.command.ServiceCommandError
import com.tv.casting.samsung.screenmirroring.utils.AppState

class AppListCallback : Launcher.AppListListener {
    override fun onSuccess(list: List<AppInfo>?) {
        AppState.appList?.clear()
        list?.let { AppState.appList.addAll(it) }
    }

    override fun onError(commandError: ServiceCommandError?) {}
}
