/*
 * Shows one string per row in item_popup_menu and reports taps to a listener fixed at
 * construction. The callback gets the holder along with the position at tap time. That lets the
 * listener read the row's title view directly instead of looking up the string.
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

import java.util.ArrayList;

/**
 * The entries of the rename popup; a tap reports the row.
 */
public class PopupMenuAdapter extends RecyclerView.Adapter<PopupMenuAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    private final Context context;
    private final ArrayList<String> items;
    private final OnItemClickListener listener;

    public PopupMenuAdapter(Context context, ArrayList<String> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_popup_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(items.get(position));
        // The position is read when the tap happens, not at bind time, so it reflects any changes
        // since the row was bound.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public so a listener that receives the holder can read the row's text.
         */
        public final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_popup_menu_title);
        }
    }
}
