/*
 * Builds the remote tab's key buttons at runtime from the RemoteKeys map. Each button is inserted
 * before the last child of the remoteKeys grid, so the layout's final child stays last and buttons
 * follow the map's iteration order. Each button posts a ButtonKeyEvent with its key code on the
 * default EventBus. The keypad button posts a ConnectionDeviceEvent with no device and isOpenDpad
 * set. Nothing here talks to the TV; subscribers decide what each event does.
 */
package app.contents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.castsdk.service.capability.Command;
import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.model.ButtonKeyEvent;
import com.tv.casting.samsung.screenmirroring.model.ConnectionDeviceEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;
import java.util.Map;

import listeners.RemoteKeysKt;

/**
 * The remote tab: a button for each key of RemoteKeys, labelled with its command, whose tap posts
 * its code for MainActivity to gate and send, and Keypad, which asks MainActivity for the keypad.
 */
public final class RemoteKeysFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_remote_keys, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        GridLayout keys = view.findViewById(R.id.remoteKeys);
        for (Map.Entry<Integer, Command> key : RemoteKeysKt.getREMOTE_KEYS().entrySet()) {
            // The label comes from the enum name: underscores become spaces, then the name is
            // lower-cased with Locale.ROOT so the device locale cannot alter letters. The first
            // letter is then upper-cased, so a name such as CHANNEL_DOWN becomes "Channel down".
            String name = key.getValue().name().replace('_', ' ').toLowerCase(Locale.ROOT);
            Button button = new Button(requireContext());
            button.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
            button.setBackgroundResource(R.drawable.bg_button);
            button.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText));
            // Copied to a local so the click lambda captures the int code rather than the map
            // entry.
            int code = key.getKey();
            button.setOnClickListener(v -> EventBus.getDefault().post(new ButtonKeyEvent(code)));
            keys.addView(button, keys.getChildCount() - 1);
        }
        view.findViewById(R.id.btnKeypad).setOnClickListener(v -> {
            // The device is null and isSecondTimeConnect is false because this event only carries
            // the keypad request.
            ConnectionDeviceEvent openKeypad = new ConnectionDeviceEvent(null, false);
            openKeypad.isOpenDpad = true;
            EventBus.getDefault().post(openKeypad);
        });
    }
}
