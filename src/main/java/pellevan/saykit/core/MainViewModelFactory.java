package pellevan.saykit.core;

import android.app.Application;

import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class MainViewModelFactory implements ViewModelProvider.Factory {
    public MainViewModelFactory() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
    }

    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        return new MainViewModel(
                (Application) ServiceLocator.application.getValue(),
                (Clock) ServiceLocator.clock.getValue(),
                (UserSegmentProvider) ServiceLocator.userSegmentProvider.getValue(),
                (ConsentProvider) ServiceLocator.consentProvider.getValue(),
                (SaykitInfo) ServiceLocator.saykitInfo.getValue(),
                (CountryProvider) ServiceLocator.countryProvider.getValue(),
                (PlayTime) ServiceLocator.playTime.getValue(),
                (PlayTimeStore) ServiceLocator.playTimeStore.getValue(),
                (SessionProvider) ServiceLocator.sessionProvider.getValue(),
                (AttributionProvider) ServiceLocator.attributionProvider.getValue(),
                (EventCounter) ServiceLocator.eventCounter.getValue(),
                (IdfaProvider) ServiceLocator.idfaProvider.getValue(),
                (ConfigProvider) ServiceLocator.configProvider.getValue(),
                (DebugFlags) ServiceLocator.debugFlags.getValue(),
                (DeviceIdentity) ServiceLocator.deviceIdentity.getValue(),
                ((AppContainer) ServiceLocator.appContainer.getValue()).shared.getSystemInfoProvider(),
                (RevenueTracker) ServiceLocator.revenueTracker.getValue(),
                ((AppContainer) ServiceLocator.appContainer.getValue()).shared.getCurrentDateTime(),
                (SessionCounter) ServiceLocator.sessionCounter.getValue(),
                (DebugLogStore) ((AppContainer) ServiceLocator.appContainer.getValue()).debugLogStore.getValue(),
                SavedStateHandleSupport.createSavedStateHandle(extras)
        );
    }
}
