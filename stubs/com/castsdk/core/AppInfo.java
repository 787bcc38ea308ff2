// Stand-in for the cast SDK's com.castsdk.core.AppInfo (an app installed on the TV). Not the real SDK.
package com.castsdk.core;

public class AppInfo {
    private final String id;
    private final String name;

    public AppInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
