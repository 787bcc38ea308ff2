// Stand-in for the cast SDK's Launcher capability; only its app-list listener is used. Not the real SDK.
package com.castsdk.service.capability;

import com.castsdk.core.AppInfo;
import com.castsdk.service.capability.listeners.ResponseListener;

import java.util.List;

public interface Launcher {
    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }
}
