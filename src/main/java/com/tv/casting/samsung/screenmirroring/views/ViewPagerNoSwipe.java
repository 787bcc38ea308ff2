/*
 * Both touch hooks of this ViewPager return false, so it never claims or consumes a touch and
 * never starts a page drag.
 */
package com.tv.casting.samsung.screenmirroring.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes; pages change only through the tabs or setCurrentItem.
 */
public class ViewPagerNoSwipe extends ViewPager {

    public ViewPagerNoSwipe(Context context) {
        super(context);
    }

    public ViewPagerNoSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for the ACTION_DOWN hands the gesture back to the parent, so the pager
        // gets no further events from that touch.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting means the pages' own child views still receive every touch, including
        // their clicks and scrolls.
        return false;
    }
}
