// Stand-in for the cast SDK's com.castsdk.service.command.ServiceCommandError. Not the real SDK.
package com.castsdk.service.command;

public class ServiceCommandError extends Error {
    public ServiceCommandError(String message) {
        super(message);
    }
}
