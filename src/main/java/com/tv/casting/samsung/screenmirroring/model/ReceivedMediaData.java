/*
 * Mutable holder for one media path, which stays null until setMedia_path is called.
 */
package com.tv.casting.samsung.screenmirroring.model;

/**
 * The media the player last reported as playing on the TV.
 */
public class ReceivedMediaData {
    private String media_path;

    public String getMedia_path() {
        return media_path;
    }

    public void setMedia_path(String media_path) {
        this.media_path = media_path;
    }
}
