package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;

import app.contents.ContentsFragment;
import app.contents.ScreenMirrorFragment;

/**
 * MainActivity's two tabs: casting content and screen mirroring.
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
        return new ScreenMirrorFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MyApplication.Companion.getApplication()
                .getString(position == 0 ? R.string.tab_cast : R.string.tab_screen_mirror);
    }
}
