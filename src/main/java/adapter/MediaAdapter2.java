/*
 * Binds MediaModel rows into MediaAdapter's shared item_media holder and shows only the name. What
 * a tap does depends on layout. In layout 8 the tap flips the model in or out of selectedItems and
 * rebinds that row so its background follows. It then reports the new count to the
 * SelectionListener. In any other layout the tap hands the position and model to the
 * ItemClickListener. Selection state lives only in this adapter's set, so it is lost when the
 * adapter is replaced.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adapters.MediaAdapter;

/**
 * Documents. Layout 4 is the list of saved documents, where a tap reports the item; layout 8 is the
 * multi-select grid, where a tap toggles the item's selection and reports the selected count.
 */
public class MediaAdapter2 extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position, MediaModel model);
    }

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    public interface AdapterListener {
    }

    private final MediaActivity activity;
    private final List<MediaModel> mediaList;
    private final int layout;
    /**
     * contains and remove rely on MediaModel's equals and hashCode, which MediaModel does not
     * override, so two distinct objects with the same path count as separate items.
     */
    private final Set<MediaModel> selectedItems = new HashSet<>();
    private AdapterListener adapterListener;
    private ItemClickListener itemClickListener;
    private SelectionListener selectionListener;

    public MediaAdapter2(MediaActivity activity, List<MediaModel> mediaList, int layout, int viewMode) {
        this.activity = activity;
        this.mediaList = mediaList;
        this.layout = layout;
    }

    /** The list shown, which sortMedia orders in place. */
    public List<MediaModel> getMediaList() {
        return mediaList;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @NonNull
    @Override
    public MediaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MediaAdapter.ViewHolder holder, int position) {
        MediaModel model = mediaList.get(position);
        holder.title.setText(model.getMedia_name());
        holder.detail.setVisibility(View.GONE);
        // The background is set on every bind, not only for selected rows, because recycled
        // holders keep the last row's colour. Selected rows get an opaque highlight and all others
        // are fully transparent.
        holder.itemView.setBackgroundColor(selectedItems.contains(model) ? 0xFFBBDEFB : 0x00000000);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (layout == 8) {
                // remove returns false when the model was absent, so one call both deselects and
                // detects the add case. A first tap on an item adds it (count 1) and a second tap
                // removes it (count 0).
                if (!selectedItems.remove(model)) {
                    selectedItems.add(model);
                }
                // Rebinding the row runs onBindViewHolder again, which applies the new background
                // for the changed selection.
                notifyItemChanged(pos);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedItems.size());
                }
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(pos, model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }
}
