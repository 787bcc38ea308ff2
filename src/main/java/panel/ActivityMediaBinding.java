/*
 * Inflates the media panel layout once and keeps direct references to its views, so the host can
 * wire listeners and toggle views without repeated findViewById calls. The constructor sets the
 * starting state: drawer hidden and ascending order selected. The setters are thin show or hide
 * switches. Drawer visibility goes through hidePanel, which maps it to the sliding panel's HIDDEN
 * and COLLAPSED states.
 */
package panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tv.casting.samsung.screenmirroring.R;

/**
 * The panel BaseActivity makes its root (layout_media_panel): the media-list header, the player
 * header, the cast buttons, the content frame, an ad slot and the sliding drawer.
 */
public class ActivityMediaBinding {

    public final View root;
    public final SlidingUpPanelLayout slidingPanel;

    /** Media-list header. */
    public final View bannerLayout;
    public final View backButton;
    public final TextView titleText;
    public final View searchLayout;
    public final EditText searchInput;
    public final View clearSearchButton;
    public final View ascendingButton;
    public final View descendingButton;
    public final View sortButton;
    public final View previousButton;
    public final View nextButton;

    /** Player header. */
    public final View headerLayout;
    public final View stopTextButton;
    public final TextView mediaNameText;

    public final View menuButton;
    public final View helpButton;
    public final View settingsButton;
    public final View stopButton;
    /** Shown while no TV is connected: connect. */
    public final View castOffButton;
    /** Shown while a TV is connected: disconnect. */
    public final View castOnButton;

    public final View contentView;
    public final View progressView;
    public final View adView;

    public ActivityMediaBinding(Activity activity) {
        // With a null parent, the root's own layout_ attributes are not applied; it gets layout
        // params only when the activity attaches it.
        root = LayoutInflater.from(activity).inflate(R.layout.layout_media_panel, null);
        // Each lookup expects its id in layout_media_panel; an id missing there leaves the field
        // null.
        slidingPanel = root.findViewById(R.id.panel_sliding);
        bannerLayout = root.findViewById(R.id.panel_banner_layout);
        backButton = root.findViewById(R.id.panel_back);
        titleText = root.findViewById(R.id.panel_title);
        searchLayout = root.findViewById(R.id.panel_search_layout);
        searchInput = root.findViewById(R.id.panel_search_input);
        clearSearchButton = root.findViewById(R.id.panel_clear_search);
        ascendingButton = root.findViewById(R.id.panel_ascending);
        descendingButton = root.findViewById(R.id.panel_descending);
        sortButton = root.findViewById(R.id.panel_sort);
        previousButton = root.findViewById(R.id.panel_previous);
        nextButton = root.findViewById(R.id.panel_next);
        headerLayout = root.findViewById(R.id.panel_header_layout);
        stopTextButton = root.findViewById(R.id.panel_stop_text);
        mediaNameText = root.findViewById(R.id.panel_media_name);
        menuButton = root.findViewById(R.id.panel_menu);
        helpButton = root.findViewById(R.id.panel_help);
        settingsButton = root.findViewById(R.id.panel_settings);
        stopButton = root.findViewById(R.id.panel_stop);
        castOffButton = root.findViewById(R.id.panel_cast_off);
        castOnButton = root.findViewById(R.id.panel_cast_on);
        contentView = root.findViewById(R.id.panel_content);
        progressView = root.findViewById(R.id.panel_progress);
        adView = root.findViewById(R.id.panel_ad_container);
        // The drawer starts hidden, so it appears only after setDrawerVisible(true) or
        // hidePanel(false).
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // Exactly one of the two direction buttons is marked from the start.
        setAscending(true);
    }

    /** hide: the drawer (the panel's second child) is hidden; otherwise it is lowered to its collapsed bar. */
    public void hidePanel(boolean hide) {
        slidingPanel.setPanelState(hide ? SlidingUpPanelLayout.PanelState.HIDDEN : SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /** Marks the chosen direction's button as selected. */
    public void setAscending(boolean ascending) {
        ascendingButton.setSelected(ascending);
        // The two buttons always take opposite selected states.
        descendingButton.setSelected(!ascending);
    }

    public void setSearchVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
        searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDrawerVisible(boolean visible) {
        // The flag is inverted for hidePanel: true gives COLLAPSED, not EXPANDED, so showing the
        // drawer never opens it fully.
        hidePanel(!visible);
    }

    public void setAdVisible(boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
