// Stand-in for the cast SDK's MouseControl capability. Not the real SDK.
package com.castsdk.service.capability;

public interface MouseControl {
    void connectMouse();
}
