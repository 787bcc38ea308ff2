/*
 * Drives the saved-TV list from a caller-owned List<DeviceDetailModel> and one adapter-wide edit
 * flag. Each bind compares the row's IP with AppState.connectedDevice. That comparison fixes, for
 * that row, what a tap, the connect button and the button label do. Those choices stay fixed until
 * the row is rebound, so after a connection change the caller must refresh the rows for them to
 * act correctly. The edit flag swaps the connect button for rename and done on every row at once.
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
import com.tv.casting.samsung.screenmirroring.model.DeviceDetailModel;
import com.tv.casting.samsung.screenmirroring.utils.AppState;

import java.util.List;

/**
 * Lists the saved TVs. The row of the connected TV (same IP as AppState.connectedDevice) opens the
 * remote on tap and offers Disconnect; other rows connect. A long press asks for edit mode
 * (onRefresh), where each row offers Rename (onItemSelected with the button as anchor) and Done,
 * which leaves edit mode and stores the row's device (onLoad).
 */
public class DeviceAdapter2 extends RecyclerView.Adapter<DeviceAdapter2.ViewHolder> {

    public interface ItemListener {
        void onItemSelected(DeviceDetailModel device, int position, View view);

        void onDisconnect(DeviceDetailModel device, int position);

        void onOpenRemote(DeviceDetailModel device, int position);

        void onRefresh(DeviceDetailModel device, int position);

        void onConnect(DeviceDetailModel device, int position);

        void onLoad(DeviceDetailModel device, int position);
    }

    private final Context context;
    private final List<DeviceDetailModel> devices;
    private ItemListener itemListener;
    /**
     * Edit-mode flag shared by all rows; it starts false, so rows first show the connect button.
     */
    private boolean selected;

    public DeviceAdapter2(Context context, List<DeviceDetailModel> devices, ItemListener itemListener) {
        this.context = context;
        this.devices = devices;
        this.itemListener = itemListener;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Turns edit mode on or off; the caller refreshes the list.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Replaces the entry in the shared list and rebinds only that row. position must lie within
     * the list, or List.set throws IndexOutOfBoundsException.
     */
    public void updateItem(DeviceDetailModel device, int position) {
        devices.set(position, device);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_saved_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceDetailModel device = devices.get(position);
        // A row counts as connected only when a device is connected and its IP equals the row's
        // IP. When nothing is connected, every row binds as not connected.
        boolean connected = AppState.connectedDevice != null
                && AppState.connectedDevice.getIpAddress().equals(device.getIpAddress());
        holder.name.setText(device.getDeviceName());
        holder.detail.setText(device.getFriendlyName() + "  " + device.getIpAddress());
        // The label uses the same connected test as the tap handlers below, so the text matches
        // what the button does.
        holder.connect.setText(connected ? R.string.adapter_disconnect : R.string.adapter_connect);
        // In edit mode connect is hidden and rename and done appear; outside it the reverse holds,
        // so the two sets are never visible together.
        holder.connect.setVisibility(selected ? View.GONE : View.VISIBLE);
        holder.rename.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.done.setVisibility(selected ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            if (itemListener == null) return;
            if (connected) {
                itemListener.onOpenRemote(device, holder.getAdapterPosition());
            } else {
                itemListener.onConnect(device, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemListener != null) {
                itemListener.onRefresh(device, holder.getAdapterPosition());
            }
            // Returning true consumes the long press so the ordinary click handler does not also
            // fire.
            return true;
        });
        holder.connect.setOnClickListener(v -> {
            if (itemListener == null) return;
            if (connected) {
                itemListener.onDisconnect(device, holder.getAdapterPosition());
            } else {
                itemListener.onConnect(device, holder.getAdapterPosition());
            }
        });
        holder.rename.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemSelected(device, holder.getAdapterPosition(), v);
            }
        });
        holder.done.setOnClickListener(v -> {
            // The position is read before notifyDataSetChanged, because after that call
            // RecyclerView reports no adapter position until the next layout. Reading it first
            // means onLoad still gets the row's index.
            int donePosition = holder.getAdapterPosition();
            setSelected(false);
            // Edit mode is cleared for the whole adapter and every row is rebound, so all rows
            // return to showing connect, not only this one.
            notifyDataSetChanged();
            if (itemListener != null) {
                itemListener.onLoad(device, donePosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;
        final TextView connect;
        final TextView rename;
        final TextView done;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_saved_device_name);
            detail = itemView.findViewById(R.id.item_saved_device_detail);
            connect = itemView.findViewById(R.id.item_saved_device_connect);
            rename = itemView.findViewById(R.id.item_saved_device_rename);
            done = itemView.findViewById(R.id.item_saved_device_done);
        }
    }
}
