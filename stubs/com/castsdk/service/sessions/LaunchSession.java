// Stand-in for the cast SDK's com.castsdk.service.sessions.LaunchSession (a media session on the TV). Not the real SDK.
package com.castsdk.service.sessions;

public class LaunchSession {
    private final String sessionId;

    public LaunchSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
