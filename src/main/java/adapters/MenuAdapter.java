/*
 * BaseAdapter that shows a grid of ModelCommonMenu entries in item_menu views, each with an icon
 * and a display name. getView reuses convertView when one is given and inflates a view only
 * otherwise. It then rebinds the icon, name and click handler every time. Item ids are simply
 * positions.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.model.ModelCommonMenu;

import java.util.ArrayList;

/**
 * The grid of content kinds (Images, Videos, Audios, Documents); a tap reports the entry.
 */
public class MenuAdapter extends BaseAdapter {

    public interface OnMenuClickListener {
        void onMenuClick(int position, ModelCommonMenu menu);
    }

    private final Context context;
    private final ArrayList<ModelCommonMenu> menuList;
    private final OnMenuClickListener listener;

    public MenuAdapter(Context context, ArrayList<ModelCommonMenu> menuList, OnMenuClickListener listener) {
        this.context = context;
        this.menuList = menuList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        }
        ModelCommonMenu menu = menuList.get(position);
        ((ImageView) view.findViewById(R.id.item_menu_icon)).setImageResource(menu.getMenuicon());
        ((TextView) view.findViewById(R.id.item_menu_name)).setText(menu.getMenudisplayname());
        // The click handler is replaced on every getView call with this call's position and menu,
        // so a reused view reports the entry it now shows.
        view.setOnClickListener(v -> listener.onMenuClick(position, menu));
        return view;
    }
}
