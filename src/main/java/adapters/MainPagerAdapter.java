/*
 * Supplies a new fragment for each of three fixed pages: 0 content, 1 screen mirroring, 2 remote.
 * Titles follow the same mapping through string resources read from the application object.
 * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only when a
 * page has no existing fragment.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;

import app.contents.ContentsFragment;
import app.contents.RemoteKeysFragment;
import app.contents.ScreenMirrorFragment;

/**
 * MainActivity's three tabs: casting content, screen mirroring and the remote.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ContentsFragment();
        }
        if (position == 2) {
            return new RemoteKeysFragment();
        }
        // Any position other than 0 or 2 falls through to screen mirroring, which is page 1 given
        // a count of 3.
        return new ScreenMirrorFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title uses the same 0 / 2 / else mapping as getItem, so tabs and pages stay paired.
        return MyApplication.Companion.getApplication()
                .getString(position == 0 ? R.string.tab_cast
                        : position == 2 ? R.string.tab_remote : R.string.tab_screen_mirror);
    }
}
