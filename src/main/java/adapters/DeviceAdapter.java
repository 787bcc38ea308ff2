/*
 * Shows each discovered ConnectableDevice's friendly name and IP in item_device rows.
 * updateDevices replaces the whole list reference and redraws every row. A tap passes the device
 * bound to that row, plus its position at tap time, to the select listener. The listener can be
 * swapped at any time because it is read when the tap happens.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.tv.casting.samsung.screenmirroring.R;

import java.util.ArrayList;

/**
 * Lists the TVs found by discovery; a tap hands the device to the select listener.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    public interface DeviceSelectListener {
        void onDeviceSelected(ConnectableDevice device, int position);
    }

    private final Context context;
    /**
     * Not final because updateDevices swaps in the caller's new list object instead of copying
     * into this one, so adapter and caller share the list.
     */
    private ArrayList<ConnectableDevice> devices;
    private DeviceSelectListener selectListener;

    public DeviceAdapter(Context context, ArrayList<ConnectableDevice> devices, DeviceSelectListener selectListener) {
        this.context = context;
        this.devices = devices;
        this.selectListener = selectListener;
    }

    public void setSelectListener(DeviceSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void updateDevices(ArrayList<ConnectableDevice> devices) {
        this.devices = devices;
        // A full refresh is used because the new list may differ in length and order from the old
        // one, so no per-item change is computed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ConnectableDevice device = devices.get(position);
        holder.name.setText(device.getFriendlyName());
        holder.ip.setText(device.getIpAddress());
        // The listener field is read inside the lambda, so a listener set after binding still
        // receives taps on rows already on screen.
        holder.itemView.setOnClickListener(v -> {
            if (selectListener != null) {
                // The device is the one captured at bind time, while the position is read at tap
                // time.
                selectListener.onDeviceSelected(device, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView ip;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_device_name);
            ip = itemView.findViewById(R.id.item_device_ip);
        }
    }
}
