/*
 * Supplies a ViewPager with a newly built ImageView for each list entry and decodes the file on
 * the thread that asks for the page. Pages are never reused: destroyItem removes the view, and a
 * later visit decodes the file again. decodeSampled is shared with ThumbnailAdapter, which calls
 * it with a smaller target size.
 */
package j5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.tv.casting.samsung.screenmirroring.model.MediaModel;

import java.util.List;

/**
 * The image player's pages: one ImageView per image file.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<MediaModel> mediaList;

    public ImagePagerAdapter(Context context, List<MediaModel> mediaList) {
        this.context = context;
        this.mediaList = mediaList;
    }

    /**
     * Decodes the file scaled down by a power of two while both sides stay at least size pixels.
     */
    static Bitmap decodeSampled(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the image's size into options; no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while halving again would still leave both sides at or above size.
        // Example: 4000x3000 with size 1024 stops at 2 (2000x1500), since at 4 both sides would
        // fall below 1024. An unreadable file leaves the size at -1, so the sample stays 1.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // In this second pass an unreadable file gives null, and setImageBitmap(null) then shows
        // an empty page.
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(decodeSampled(mediaList.get(position).getMedia_path(), 1024));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
