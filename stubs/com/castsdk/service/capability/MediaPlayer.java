// Stand-in for the cast SDK's MediaPlayer capability (show an image, play audio/video from a URL). Not the real SDK.
package com.castsdk.service.capability;

import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.sessions.LaunchSession;

public interface MediaPlayer {
    void displayImage(String url, String mimeType, String title, String description, String iconSrc,
                      LaunchListener listener);

    void playMedia(String url, String mimeType, String title, String description, String iconSrc,
                   boolean shouldLoop, LaunchListener listener);

    void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener);

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    class MediaLaunchObject {
        public LaunchSession launchSession;
        public MediaControl mediaControl;

        public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
        }
    }
}
