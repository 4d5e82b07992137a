/*
 * Creates the session view model from the application, session store and session config held by
 * the service locator, plus a saved state handle made from the extras.
 */
package pellevan.saykit.core;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class SessionViewModelFactory implements ViewModelProvider.Factory {
    /**
     * The requested class is ignored, so every call returns a new SessionViewModel.
     */
    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        Application application = ServiceLocator.application.getValue();
        SessionStore sessionStore = ServiceLocator.sessionStore.getValue();
        SessionConfig sessionConfig = ServiceLocator.sessionConfig.getValue();
        SavedStateHandle savedStateHandle = SavedStateHandleSupport.createSavedStateHandle(extras);
        return new SessionViewModel(application, sessionStore, sessionConfig, savedStateHandle);
    }
}
