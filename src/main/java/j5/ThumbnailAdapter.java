/*
 * Feeds a RecyclerView strip with one thumbnail per image, decoded through
 * ImagePagerAdapter.decodeSampled at a 128-pixel target each time a row is bound. selectedPosition
 * is the only mutable state. onBindViewHolder paints the background of that row, and
 * setSelectedPosition moves the highlight by rebinding only the old and new rows. Taps are
 * reported to the listener with the item and its current position; the adapter does not change the
 * selection itself.
 */
package j5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;

import java.util.List;

/**
 * The image player's thumbnail strip; the selected image is framed.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ViewHolder> {

    public interface OnThumbnailClickListener {
        void onThumbnailClick(MediaModel item, int position);
    }

    private final Context context;
    private final List<MediaModel> mediaList;
    private final OnThumbnailClickListener listener;
    /**
     * Index of the framed row. It is not checked against the list, so an index outside the list
     * frames no row.
     */
    private int selectedPosition;

    public ThumbnailAdapter(Context context, int selectedPosition, List<MediaModel> mediaList, OnThumbnailClickListener listener) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.mediaList = mediaList;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Both rows are rebound so the old frame clears and the new one is drawn. When position
        // equals previous, the same row is simply rebound twice.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaModel item = mediaList.get(position);
        holder.image.setImageBitmap(ImagePagerAdapter.decodeSampled(item.getMedia_path(), 128));
        // Opaque blue marks the selected row. Setting full transparency on every other row also
        // clears a frame left on a recycled view.
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFF2196F3 : 0x00000000);
        // The position is read at click time, so a row that moved after binding reports its
        // current place. During a pending layout change it can be RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> listener.onThumbnailClick(item, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_thumbnail_image);
        }
    }
}
