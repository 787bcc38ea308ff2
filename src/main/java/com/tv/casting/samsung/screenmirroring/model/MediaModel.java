/*
 * Mutable bean for a single media file or a folder of them, read by the media and video adapters.
 * It is Serializable with a fixed serialVersionUID. It has no equals or hashCode, so collections
 * compare instances by identity; MediaAdapter2's selection set depends on this.
 */
package com.tv.casting.samsung.screenmirroring.model;

import java.io.Serializable;

/**
 * One image, video, audio or document file, or a folder of them (media_type: 1 video, 2 image, 3 audio, 4 document, 5 image folder, 6 audio folder, 7 video folder).
 */
public class MediaModel implements Serializable {
    /**
     * A fixed UID keeps the version check from depending on a computed value. Incompatible field
     * changes still break reading data written by earlier builds.
     */
    private static final long serialVersionUID = 1L;

    private int media_type;
    private String media_name;
    private String media_folder_name;
    private String media_path;
    private String media_thumb;
    private String media_id;
    private String media_mime_type;
    /**
     * Shown as stored by MediaAdapter and VideoAdapter, so any formatting must happen before the
     * value is set.
     */
    private String media_duration;
    private String media_size;
    private String bucket_id;
    /**
     * Held as a String and passed straight into the adapters' file-count text without parsing.
     */
    private String number_of_files;
    private String audio_artist;
    /**
     * A primitive int, so new instances start at 0.
     */
    private int current_position;
    private String date;

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public String getMedia_folder_name() {
        return media_folder_name;
    }

    public void setMedia_folder_name(String media_folder_name) {
        this.media_folder_name = media_folder_name;
    }

    public String getMedia_path() {
        return media_path;
    }

    public void setMedia_path(String media_path) {
        this.media_path = media_path;
    }

    public String getMedia_thumb() {
        return media_thumb;
    }

    public void setMedia_thumb(String media_thumb) {
        this.media_thumb = media_thumb;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public String getMedia_mime_type() {
        return media_mime_type;
    }

    public void setMedia_mime_type(String media_mime_type) {
        this.media_mime_type = media_mime_type;
    }

    public String getMedia_duration() {
        return media_duration;
    }

    public void setMedia_duration(String media_duration) {
        this.media_duration = media_duration;
    }

    public String getMedia_size() {
        return media_size;
    }

    public void setMedia_size(String media_size) {
        this.media_size = media_size;
    }

    public String getBucket_id() {
        return bucket_id;
    }

    public void setBucket_id(String bucket_id) {
        this.bucket_id = bucket_id;
    }

    public String getNumber_of_files() {
        return number_of_files;
    }

    public void setNumber_of_files(String number_of_files) {
        this.number_of_files = number_of_files;
    }

    public String getAudio_artist() {
        return audio_artist;
    }

    public void setAudio_artist(String audio_artist) {
        this.audio_artist = audio_artist;
    }

    public int getCurrent_position() {
        return current_position;
    }

    public void setCurrent_position(int current_position) {
        this.current_position = current_position;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
