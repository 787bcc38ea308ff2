package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.castsdk.core.TextInputStatusInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.TextInputControl;
import com.castsdk.service.command.ServiceCommandError;

/**
 * Watches the connected TV's text field: loading emits true each time the TV asks for text, which
 * opens the text dialog.
 */
public class BottomSheetViewModel extends ViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void setDevice(ConnectableDevice device) {
        device.getTextInputControl().subscribeTextInputStatus(new TextInputControl.TextInputStatusListener() {
            @Override
            public void onSuccess(TextInputStatusInfo info) {
                if (info != null && info.isFocused()) {
                    loading.postValue(true);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
    }
}
