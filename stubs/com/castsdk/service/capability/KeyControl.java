// Stand-in for the cast SDK's KeyControl capability, in the form the app calls it. Not the real SDK.
package com.castsdk.service.capability;

public interface KeyControl {
    void getAppList(Launcher.AppListListener listener);

    void sendKeyCode(Command command);

    void sendInputValue(String value);
}
