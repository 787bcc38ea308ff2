/*
 * Binds video folders or video files into item_media rows through MediaAdapter's ViewHolder. The
 * adapter-wide mediaType decides the row layout: 7 shows the folder name and file count, and
 * anything else shows the name with duration and size. Taps and long presses go to listeners read
 * when the gesture happens, with the position at that moment. Unlike MediaAdapter, folder and file
 * rows both forward both gestures, so any difference in handling is left to the listeners.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;

import java.util.ArrayList;

/**
 * Video folders (media type 7, a tap opens the folder) and video files (type 1, a long press
 * casts).
 */
public class VideoAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position, MediaModel model);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position, MediaModel model);
    }

    private final MediaActivity activity;
    private final ArrayList<MediaModel> mediaList;
    private final int mediaType;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public VideoAdapter(MediaActivity activity, ArrayList<MediaModel> mediaList, int mediaType, int viewMode) {
        this.activity = activity;
        this.mediaList = mediaList;
        this.mediaType = mediaType;
    }

    /** The list shown, which sortMedia orders in place. */
    public ArrayList<MediaModel> getMediaList() {
        return mediaList;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @NonNull
    @Override
    public MediaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MediaAdapter.ViewHolder holder, int position) {
        MediaModel model = mediaList.get(position);
        // Only type 7 is treated as a folder; every other type, not just 1, gets the file layout.
        if (mediaType == 7) {
            holder.title.setText(model.getMedia_folder_name());
            holder.detail.setText(activity.getString(R.string.adapter_files, model.getNumber_of_files()));
        } else {
            holder.title.setText(model.getMedia_name());
            holder.detail.setText(model.getMedia_duration() + "  " + model.getMedia_size());
        }
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.getAdapterPosition(), model);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            // With no long-click listener the press is left unconsumed (false) so default handling
            // continues; with a listener it is consumed.
            if (itemLongClickListener == null) return false;
            itemLongClickListener.onItemLongClick(holder.getAdapterPosition(), model);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }
}
