/*
 * FrameLayout that builds one TextView in code and adds it as its only child; setNativeAd writes
 * the ad's headline there. The one- and two-argument constructors chain to the three-argument one,
 * so the TextView exists whichever constructor is used.
 */
package com.tv.casting.samsung.screenmirroring.nativeTemplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.AdStyles;

/**
 * Ad area of the screens: shows the headline of the native ad it is given.
 */
public class TemplateView extends FrameLayout {

    private AdStyles styles;
    private final TextView headlineView;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headlineView = new TextView(context);
        addView(headlineView);
    }

    public void setStyles(AdStyles styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only the headline is read; the ad must not be null, and a null headline shows as empty
        // text.
        headlineView.setText(nativeAd.getHeadline());
    }
}
