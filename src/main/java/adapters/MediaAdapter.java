/*
 * Binds MediaModel items into item_media rows. The row layout is chosen by the adapter-wide
 * mediaType, not by each model's own type. Folder types show the folder name and file count, type
 * 3 shows the name with duration and size, and any other type shows only the name. The same folder
 * test, computed at bind time, routes gestures. Folder taps go to the folder listener and then the
 * media listener, file taps go to the item listener, and only file rows accept long presses.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;

import java.util.ArrayList;

/**
 * Image and audio folders (media types 5 and 6) and files (2 and 3). A tap on a folder goes to the
 * folder and media click listeners, a tap on a file to the item click listener, a long press on a
 * file to the long click listener.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    public interface MediaClickListener {
        void onMediaClick(int position, MediaModel model);
    }

    public interface MediaLongClickListener {
        void onMediaLongClick(int position, MediaModel model);
    }

    public interface FolderClickListener {
        void onFolderClick(int position, MediaModel model);
    }

    public interface ItemClickListener {
        void onItemClick(int position, MediaModel model);
    }

    private final Context context;
    private final ArrayList<MediaModel> mediaList;
    /**
     * Fixed for the adapter's life, and every row is bound as this type whatever the model's own
     * media_type is.
     */
    private final int mediaType;
    private MediaClickListener mediaClickListener;
    private MediaLongClickListener mediaLongClickListener;
    private FolderClickListener folderClickListener;
    private ItemClickListener itemClickListener;

    public MediaAdapter(Context context, ArrayList<MediaModel> mediaList, int mediaType, int viewMode) {
        this.context = context;
        this.mediaList = mediaList;
        this.mediaType = mediaType;
    }

    /** The list shown, which sortMedia orders in place. */
    public ArrayList<MediaModel> getMediaList() {
        return mediaList;
    }

    public void setMediaClickListener(MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }

    public void setMediaLongClickListener(MediaLongClickListener mediaLongClickListener) {
        this.mediaLongClickListener = mediaLongClickListener;
    }

    public void setFolderClickListener(FolderClickListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaModel model = mediaList.get(position);
        // For example, mediaType 5 or 6 gives folder rows, while 2 and 3 give file rows.
        boolean folder = mediaType == 5 || mediaType == 6;
        if (folder) {
            holder.title.setText(model.getMedia_folder_name());
            // number_of_files is a String and is passed to the adapter_files format string as
            // stored.
            holder.detail.setText(context.getString(R.string.adapter_files, model.getNumber_of_files()));
            holder.detail.setVisibility(View.VISIBLE);
        } else if (mediaType == 3) {
            holder.title.setText(model.getMedia_name());
            holder.detail.setText(model.getMedia_duration() + "  " + model.getMedia_size());
            holder.detail.setVisibility(View.VISIBLE);
        } else {
            holder.title.setText(model.getMedia_name());
            // Hidden explicitly because a recycled holder may still show detail from an earlier
            // folder or audio bind.
            holder.detail.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (folder) {
                // Both listeners are called one after the other, each only if set, so either or
                // both may be absent.
                if (folderClickListener != null) folderClickListener.onFolderClick(pos, model);
                if (mediaClickListener != null) mediaClickListener.onMediaClick(pos, model);
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(pos, model);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Returning false for folders, or when no listener is set, leaves the long press
            // unconsumed so the platform's default handling continues.
            if (folder || mediaLongClickListener == null) return false;
            mediaLongClickListener.onMediaLongClick(holder.getAdapterPosition(), model);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /** The holder of item_media, which VideoAdapter and MediaAdapter2 show too. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView detail;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_media_title);
            detail = itemView.findViewById(R.id.item_media_detail);
        }
    }
}
