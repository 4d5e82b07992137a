package pellevan.saykit.core;

import android.app.Application;

import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Builds MainViewModel for the lifecycle ViewModelProvider, pulling each dependency from
 * ServiceLocator at the moment of creation. The requested modelClass is never checked, so a
 * MainViewModel comes back whatever class is asked for.
 */
public final class MainViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        // Arguments are positional and must follow the MainViewModel constructor order; the system
        // info provider, current date-time and debug log store come through the app container
        // rather than their own locator entries, and the SavedStateHandle is built from the extras
        // passed in.
        return new MainViewModel(
                ServiceLocator.application.getValue(),
                ServiceLocator.clock.getValue(),
                ServiceLocator.userSegmentProvider.getValue(),
                ServiceLocator.consentProvider.getValue(),
                ServiceLocator.saykitInfo.getValue(),
                ServiceLocator.countryProvider.getValue(),
                ServiceLocator.playTime.getValue(),
                ServiceLocator.playTimeStore.getValue(),
                ServiceLocator.sessionProvider.getValue(),
                ServiceLocator.attributionProvider.getValue(),
                ServiceLocator.eventCounter.getValue(),
                ServiceLocator.idfaProvider.getValue(),
                ServiceLocator.configProvider.getValue(),
                ServiceLocator.debugFlags.getValue(),
                ServiceLocator.deviceIdentity.getValue(),
                ServiceLocator.appContainer.getValue().shared.getSystemInfoProvider(),
                ServiceLocator.revenueTracker.getValue(),
                ServiceLocator.appContainer.getValue().shared.getCurrentDateTime(),
                ServiceLocator.sessionCounter.getValue(),
                ServiceLocator.appContainer.getValue().debugLogStore.getValue(),
                SavedStateHandleSupport.createSavedStateHandle(extras)
        );
    }
}
