// Stand-in for the cast SDK's ResponseListener (result of a TV command). Not the real SDK.
package com.castsdk.service.capability.listeners;

import com.castsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
