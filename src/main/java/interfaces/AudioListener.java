/*
 * Lets a media fragment change the host screen's shared chrome through calls, mostly show or hide
 * switches, instead of reaching into the host's views. The host decides how each request maps to
 * its layout.
 */
package interfaces;

/**
 * What the media fragments ask of their host screen (MediaActivity): title, cast buttons,
 * view mode, device sheet, progress, back button and the panel parts.
 */
public interface AudioListener {

    void hideCastButtons();

    void setTitle(String text);

    void onViewModeChanged(int viewMode);

    void setSearchVisible(boolean visible);

    void updateCastState();

    void onDeviceSheetRequested();

    void setProgressVisible(boolean visible);

    void setDrawerVisible(boolean visible);

    void setAdVisible(boolean visible);

    void setBackVisible(boolean visible);
}
