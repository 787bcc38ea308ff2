// Stand-in for the cast SDK's PowerControl capability. Not the real SDK.
package com.castsdk.service.capability;

import com.castsdk.service.capability.listeners.ResponseListener;

public interface PowerControl {
    void powerOff(ResponseListener<Object> listener);
}
