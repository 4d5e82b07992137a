package pellevan.saykit.core;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class SessionViewModelFactory implements ViewModelProvider.Factory {
    public SessionViewModelFactory() {
        // Touching INSTANCE runs ServiceLocator's class initialisation early.
        ServiceLocator instance = ServiceLocator.INSTANCE;
    }

    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        // Dependencies are resolved on each create call, not in the constructor.
        Application application = (Application) ServiceLocator.application.getValue();
        SessionStore sessionStore = (SessionStore) ServiceLocator.sessionStore.getValue();
        SessionConfig sessionConfig = (SessionConfig) ServiceLocator.sessionConfig.getValue();
        // The extras must carry the saved-state and view-model store owners, or this throws.
        SavedStateHandle savedStateHandle = SavedStateHandleSupport.createSavedStateHandle(extras);
        return new SessionViewModel(application, sessionStore, sessionConfig, savedStateHandle);
    }
}
