/*
 * Stand-in for com.sothree.slidinguppanel.SlidingUpPanelLayout (AndroidSlidingUpPanel). The served
 * 3.4.0 is built on the old com.android.support libraries, whose artifacts are not served here, so
 * its classes cannot load beside AndroidX. This keeps only the members the app calls: the panel state,
 * which shows the sliding panel (the second child, as in the library) unless it is HIDDEN.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    private PanelState panelState = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // Only shows or hides the panel at once, so EXPANDED, COLLAPSED and ANCHORED look alike;
        // the library slides it to each.
        panelState = state;
        View panel = getChildAt(1);
        if (panel != null) panel.setVisibility(state == PanelState.HIDDEN ? View.GONE : View.VISIBLE);
    }
}
