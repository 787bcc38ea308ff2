/*
 * ViewModelProvider calls create with the requested class. Requesting BottomSheetViewModel, or a
 * supertype such as ViewModel, returns a new BottomSheetViewModel; any other class throws
 * IllegalArgumentException.
 */
package viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the app's view models with their no-arg constructors.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(BottomSheetViewModel.class)) {
            return (T) new BottomSheetViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
