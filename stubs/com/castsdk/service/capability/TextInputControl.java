// Stand-in for the cast SDK's TextInputControl capability. Not the real SDK.
package com.castsdk.service.capability;

import com.castsdk.core.TextInputStatusInfo;
import com.castsdk.service.capability.listeners.ResponseListener;

public interface TextInputControl {
    void subscribeTextInputStatus(TextInputStatusListener listener);

    interface TextInputStatusListener extends ResponseListener<TextInputStatusInfo> {
    }
}
