/*
 * Shows a single mirror layout that starts selected and, when clicked, opens the system cast
 * settings screen once an interstitial has closed. Views are found through findCachedView, which
 * keeps each one found in viewCache until onDestroyView clears it, so lookups never return views
 * from an earlier hierarchy. The touch listener only reselects the layout and returns false, so
 * the same tap still reaches the click listener.
 */
package app.contents;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;

import ids.ViewIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ScreenMirrorFragment extends Fragment {

    /**
     * Maps view ids to views already found under getView(). Only successful lookups are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    static {
        new Companion(null);
    }

    public void clearViews() {
        viewCache.clear();
    }

    /**
     * Returns null when the fragment has no view, before onCreateView or after the view is
     * destroyed. Misses are not cached, so a later call retries the lookup.
     */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                view = null;
            } else {
                view = root.findViewById(id);
                if (view != null) {
                    viewCache.put(id, view);
                }
            }
        }
        return view;
    }

    public ScreenMirrorFragment() {
        super();
    }

    /**
     * Returning false leaves the touch unconsumed, so the click listener set in onViewCreated
     * still fires.
     */
    private static final boolean onLayoutTouch(ScreenMirrorFragment screenMirrorFragment, View view, MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(screenMirrorFragment, "this$0");
        FrameLayout frameLayout = (FrameLayout) screenMirrorFragment.findCachedView(ViewIds.screenMirrorLayout);
        if (frameLayout != null) {
            frameLayout.setSelected(true);
        }
        return false;
    }

    /**
     * If no activity handles the cast settings action, startActivity throws
     * ActivityNotFoundException, and the catch shows a toast instead.
     */
    private static final void onCastSettingsClick(final ScreenMirrorFragment screenMirrorFragment, View view) {
        Intrinsics.checkNotNullParameter(screenMirrorFragment, "this$0");
        AdManager.AdsController adsController = AdManager.Companion;
        FragmentActivity requireActivity = screenMirrorFragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        adsController.showInterstitial(requireActivity, false, new AdManager.AdsController.InterstitialShowCallback() {
            @Override
            public void onInterstitialDismissed() {
                try {
                     screenMirrorFragment.startActivity(new Intent("android.settings.CAST_SETTINGS"));
                } catch (Exception e){
                    Toast.makeText(screenMirrorFragment.requireActivity(), "Device not supported", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.fragment_screen_mirror, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…mirror, container, false)");
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache makes a recreated view hierarchy look up its views afresh instead of
        // reusing old ones.
        this.clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        ((FrameLayout) this.findCachedView(ViewIds.screenMirrorLayout)).setSelected(true);
        // The same id is fetched three times in this method, and every call after the first is
        // served from viewCache.
        FrameLayout frameLayout = (FrameLayout) this.findCachedView(ViewIds.screenMirrorLayout);
        if (frameLayout != null) {
            frameLayout.setOnTouchListener((v, event) -> onLayoutTouch(this, v, event));
        }
        FrameLayout screenMirrorLayout = (FrameLayout) this.findCachedView(ViewIds.screenMirrorLayout);
        if (screenMirrorLayout != null) {
            screenMirrorLayout.setOnClickListener(v -> onCastSettingsClick(this, v));
        }
    }

    /**
     * Has no members. The static initializer creates one instance through the marker constructor
     * and discards it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
