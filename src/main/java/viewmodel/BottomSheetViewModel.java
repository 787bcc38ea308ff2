/*
 * Subscribes to the given device's text input status and turns each focused report into a LiveData
 * event. Only true is ever posted; unfocused reports and errors leave the value as it was. Posting
 * true again still notifies active observers, so observers should react to each emission rather
 * than to a change of value.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.castsdk.core.TextInputStatusInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.TextInputControl;
import com.castsdk.service.command.ServiceCommandError;

/**
 * Watches the connected TV's text field: textInputFocused emits true each time the TV asks for
 * text, which opens the text dialog.
 */
public class BottomSheetViewModel extends ViewModel {

    private final MutableLiveData<Boolean> textInputFocused = new MutableLiveData<>();

    public LiveData<Boolean> getTextInputFocused() {
        return textInputFocused;
    }

    public void setDevice(ConnectableDevice device) {
        device.getTextInputControl().subscribeTextInputStatus(new TextInputControl.TextInputStatusListener() {
            @Override
            public void onSuccess(TextInputStatusInfo info) {
                if (info != null && info.isFocused()) {
                    // postValue delivers on the main thread whatever thread the callback arrives
                    // on; several posts made before the main thread runs are merged into one
                    // delivery.
                    textInputFocused.postValue(true);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
    }
}
