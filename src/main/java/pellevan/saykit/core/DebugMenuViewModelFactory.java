/*
 * Builds the debug menu view model from the service locator's application and debug preferences,
 * plus a saved state handle made from the creation extras.
 */
package pellevan.saykit.core;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class DebugMenuViewModelFactory implements ViewModelProvider.Factory {

    /**
     * modelClass is never checked, so every request gets a new DebugMenuViewModel.
     */
    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        Application application = ServiceLocator.application.getValue();
        SavedStateHandle savedStateHandle = SavedStateHandleSupport.createSavedStateHandle(extras);
        DebugPreferences debugPreferences = ServiceLocator.appContainer.getValue().debugPreferences.getValue();
        return new DebugMenuViewModel(application, savedStateHandle, debugPreferences);
    }
}
