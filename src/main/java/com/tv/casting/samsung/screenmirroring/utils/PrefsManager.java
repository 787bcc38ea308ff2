/*
 * Reads and writes app settings in one private SharedPreferences file. One Editor is created in
 * the constructor and reused. Every setter puts one value and commits it synchronously before
 * returning. Getters fall back to defaults when a key is missing: 3 for every sorting type, 5 for
 * the slideshow duration, true for first install, false for the other flags, 0 for the count and
 * reward time, and an empty string for the remote config.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    int count = 0;

    /**
     * The file name is fixed and the mode is private, so every instance reads and writes the same
     * stored values.
     */
    public PrefsManager(Context context) {
        prefs = context.getSharedPreferences("power_bomb", Context.MODE_PRIVATE);
        // Each setter commits right after its put, so nothing stays pending on this shared editor
        // between calls.
        editor = prefs.edit();
    }

    public void setAudioAlwaysInTv(boolean status) {
        editor.putBoolean("KEY_FOR_AUDIO_ALWAYS_IN_TV", status);
        // commit() reports whether the write succeeded; that result is ignored in every setter.
        editor.commit();
    }

    public void setAudioSortingType(int sortingType) {
        editor.putInt("audio_sorting_type", sortingType);
        editor.commit();
    }

    public void setVideoSortingType(int sortingType) {
        editor.putInt("video_sorting_type", sortingType);
        editor.commit();
    }

    public void setDocumentSortingType(int sortingType) {
        editor.putInt("document_sorting_type", sortingType);
        editor.commit();
    }

    /**
     * Stored as whole seconds. The slideshow dialog writes one of 5, 8, 10 or 15.
     */
    public void setImageSlideShowDuration(int duration) {
        editor.putInt("image_slide_show_duration", duration);
        editor.commit();
    }

    public void setImageSortingType(int sortingType) {
        editor.putInt("image_sorting_type", sortingType);
        editor.commit();
    }

    public void setImageAlwaysInTv(boolean status) {
        editor.putBoolean("KEY_FOR_IMAGE_ALWAYS_IN_TV", status);
        editor.commit();
    }

    public void setAutoPlayOn(boolean status) {
        editor.putBoolean("is_autoplay_on", status);
        editor.commit();
    }

    public void setMediaPlaying(boolean status) {
        editor.putBoolean("is_media_playing", status);
        editor.commit();
    }

    public void setServiceStartedFromImage(boolean status) {
        editor.putBoolean("is_service_started_from_image", status);
        editor.commit();
    }

    public void setTermsAccepted(boolean status) {
        editor.putBoolean("KEY_FOR_ACCEPT_TERMS", status);
        editor.commit();
    }

    public void setCount(int count) {
        editor.putInt("KEY_FOR_COUNT", count);
        editor.commit();
    }

    public void setRewardTime(long time) {
        editor.putLong("KEY_REWARD_TIME", time);
        editor.commit();
    }

    public void setVideoAlwaysInTv(boolean status) {
        editor.putBoolean("KEY_FOR_VIDEO_ALWAYS_IN_TV", status);
        editor.commit();
    }

    public void setRemoteConfig(String remoteConfig) {
        editor.putString("KEY_REMOTE_CONFIG", remoteConfig);
        editor.commit();
    }
    public int getAudioSortingType() {
        return prefs.getInt("audio_sorting_type", 3);
    }

    public int getDocumentSortingType() {
        return prefs.getInt("document_sorting_type", 3);
    }

    public int getImageSlideShowDuration() {
        // The default of 5 matches the first "5s" entry of the slideshow picker.
        return prefs.getInt("image_slide_show_duration", 5);
    }

    public int getImageSortingType() {
        return prefs.getInt("image_sorting_type", 3);
    }

    public boolean isAutoPlayOn() {
        return prefs.getBoolean("is_autoplay_on", false);
    }

    /**
     * This class has no setter for this key, so it reads true unless the key is written elsewhere.
     */
    public boolean isFirstInstall() {
        return prefs.getBoolean("KEY_FOR_INSTALL_APP_FIRST_TIME", true);
    }

    public boolean isMediaPlaying() {
        return prefs.getBoolean("is_media_playing", false);
    }

    public boolean isServiceStartedFromImage() {
        return prefs.getBoolean("is_service_started_from_image", false);
    }

    public boolean isTermsAccepted() {
        return prefs.getBoolean("KEY_FOR_ACCEPT_TERMS", false);
    }

    public int getCount() {
        return prefs.getInt("KEY_FOR_COUNT", 0);
    }

    /**
     * Returns 0 until setRewardTime has stored a value.
     */
    public long getRewardTime() {
        return prefs.getLong("KEY_REWARD_TIME", 0L);
    }

    public int getVideoSortingType() {
        return prefs.getInt("video_sorting_type", 3);
    }

    public String getRemoteConfig() {
        // Returns an empty string when no config has been stored.
        return prefs.getString("KEY_REMOTE_CONFIG", "");
    }

}
