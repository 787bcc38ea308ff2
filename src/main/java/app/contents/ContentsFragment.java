/*
 * Shows a grid of four media categories (images, videos, audios, documents) and opens
 * MediaActivity for the one tapped. onViewCreated builds the menu list and wraps it in a
 * MenuAdapter whose click callback asks AdManager to show an interstitial. It logs an analytics
 * event and starts the activity from that call's onInterstitialDismissed callback. The grid is
 * found through an id-to-view cache that is filled on lookup and emptied in onDestroyView.
 * getDashMenuAdapter throws until onViewCreated has stored the adapter.
 */
package app.contents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.microsoft.appcenter.analytics.Analytics;
import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.model.ModelCommonMenu;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;
import com.tv.casting.samsung.screenmirroring.utils.AppUtils;

import adapters.MenuAdapter;
import ids.ViewIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ContentsFragment extends Fragment {
    private final String TAG = "ContentsFragment";
    /**
     * Views keyed by resource id, filled lazily by getCachedView and cleared when the fragment's
     * view is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public MenuAdapter dashMenuAdapter;
    private ArrayList<ModelCommonMenu> menuList;
    private Context hostContext;

    static {
        new Companion();
    }

    public ContentsFragment() {
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view if present; otherwise searches the fragment's root view and caches
     * the result only when found. It returns null when the view is not created yet or the id is
     * absent, so a miss is retried on the next call.
     */
    public View getCachedView(int view_id) {
        View view = this.viewCache.get(view_id);
        if (view == null) {
            View root = getView();
            view = null;
            if (!(root == null || (view = root.findViewById(view_id)) == null)) {
                this.viewCache.put(view_id, view);
            }
        }
        return view;
    }

    /**
     * Throws IllegalStateException when called before onViewCreated has set the adapter.
     */
    public final MenuAdapter getDashMenuAdapter() {
        MenuAdapter adapter = this.dashMenuAdapter;
        if (adapter != null) {
            return adapter;
        }
        throw new IllegalStateException("dashMenuAdapter has not been initialized");
    }

    public Context getHostContext() {
        return this.hostContext;
    }

    public final void setDashMenuAdapter(MenuAdapter adapter) {
        this.dashMenuAdapter = adapter;
    }

    public void setHostContext(Context context) {
        this.hostContext = context;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_content, viewGroup, false);
        return inflate;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view holds new View instances, so without this the cache would return views
        // from the destroyed layout.
        clearViewCache();
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // requireActivity throws if the fragment is not attached; the activity is then handed to
        // the adapter as its context.
        setHostContext(requireActivity());
        AppUtils.log(TAG, "onCreateView: ");

        // A fresh list on each view creation keeps a recreated view from getting duplicate
        // entries.
        this.menuList = new ArrayList<>();

        // The menu name is a fixed English key that the switch below matches, while the display
        // name is a localized resource, so translations do not change which branch runs.
        menuList.add(new ModelCommonMenu.Builder().withMenuicon(R.drawable.ic_cast_image)
                .withmenudisplayname(getResources().getString(R.string.menu_images)).withMenuname("Images").build());
        menuList.add(new ModelCommonMenu.Builder().withMenuicon(R.drawable.ic_cast_video)
                .withmenudisplayname(getResources().getString(R.string.menu_videos)).withMenuname("Videos").build());
        menuList.add(new ModelCommonMenu.Builder().withMenuicon(R.drawable.ic_cast_music)
                .withmenudisplayname(getResources().getString(R.string.menu_audios)).withMenuname("Audios").build());
        menuList.add(new ModelCommonMenu.Builder().withMenuicon(R.drawable.ic_cast_document)
                .withmenudisplayname(getResources().getString(R.string.menu_documents)).withMenuname("Documents").build());


        // The callback gets the tapped position and item but dispatches only on the menu name; a
        // null or unmatched name does nothing.
        setDashMenuAdapter(new MenuAdapter(getHostContext(), menuList, (position, modelCommonMenu) -> {
            String name = modelCommonMenu.getMenuname();
            if (name != null) {
                switch (name) {
                    case "Images":
                        // Navigation happens only inside onInterstitialDismissed, so opening the
                        // screen depends on AdManager invoking that callback.
                        AdManager.Companion.showInterstitial(requireActivity(), false, new AdManager.AdsController.InterstitialShowCallback() {
                            @Override
                            public void onInterstitialDismissed() {
                                AppUtils.log(TAG, "onCreateView: Images");
                                // The event name is the app name as is, then an underscore, then
                                // the clicked-event string.
                                Analytics.trackEvent(getResources().getString(R.string.app_name)+"_"+getResources().getString(R.string.str_cast_image_clicked));
                                // Both the display name and the menu key are passed, so
                                // MediaActivity receives the same key the switch matched.
                                startActivity(MediaActivity.createIntent(requireActivity(), modelCommonMenu.getMenudisplayname(), modelCommonMenu.getMenuname()));
                            }
                        });
                        break;
                    case "Videos":
                        AdManager.Companion.showInterstitial(requireActivity(), false, new AdManager.AdsController.InterstitialShowCallback() {
                            @Override
                            public void onInterstitialDismissed() {
                                AppUtils.log(TAG, "onCreateView: Videos");
                                Analytics.trackEvent(getResources().getString(R.string.app_name)+"_"+getResources().getString(R.string.str_cast_video_clicked));
                                startActivity(MediaActivity.createIntent(requireActivity(), modelCommonMenu.getMenudisplayname(), modelCommonMenu.getMenuname()));
                            }
                        });
                        break;
                    case "Audios":
                        AdManager.Companion.showInterstitial(requireActivity(), false, new AdManager.AdsController.InterstitialShowCallback() {
                            @Override
                            public void onInterstitialDismissed() {
                                AppUtils.log(TAG, "onCreateView: Audios");
                                // Here spaces in the app name become underscores before the suffix
                                // is added, unlike the Images and Videos branches, which keep the
                                // app name unchanged.
                                Analytics.trackEvent(getString(R.string.app_name).replace(" ","_")+"_"+getResources().getString(R.string.str_cast_audio_clicked));
                                startActivity(MediaActivity.createIntent(requireActivity(), modelCommonMenu.getMenudisplayname(), modelCommonMenu.getMenuname()));
                            }
                        });
                        break;
                    case "Documents":
                        AdManager.Companion.showInterstitial(requireActivity(), false, new AdManager.AdsController.InterstitialShowCallback() {
                            @Override
                            public void onInterstitialDismissed() {
                                AppUtils.log(TAG, "onCreateView: Documents");
                                Analytics.trackEvent(getString(R.string.app_name).replace(" ","_")+"_"+getResources().getString(R.string.str_cast_document_clicked));
                                startActivity(MediaActivity.createIntent(requireActivity(), modelCommonMenu.getMenudisplayname(), modelCommonMenu.getMenuname()));
                            }
                        });

                        break;
                }
            }
        }));
        // The lookup goes through the view cache; if the layout has no view with this id, no
        // adapter is attached and the grid stays empty.
        GridView gridView = (GridView) getCachedView(ViewIds.gridView);
        if (gridView != null) {
            gridView.setAdapter(getDashMenuAdapter());
        }

    }


    /**
     * Has no members besides a private constructor; the class's static initializer creates an
     * instance when ContentsFragment is loaded.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
