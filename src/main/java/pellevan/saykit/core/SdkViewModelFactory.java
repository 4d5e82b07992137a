package pellevan.saykit.core;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.gson.Gson;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.CurrentDuration;

public final class SdkViewModelFactory implements ViewModelProvider.Factory {
    public SdkViewModelFactory() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public final ViewModel create(Class cls, CreationExtras creationExtras) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        Lazy lazy = ServiceLocator.appContainer;
        ScreenRepository screenRepository = (ScreenRepository) ((AppContainer) lazy.getValue()).screenRepository.getValue();
        Gson gson = (Gson) ((AppContainer) lazy.getValue()).gson.getValue();
        Logger logger = (Logger) ServiceLocator.logger.getValue();
        CoroutineScope coroutineScope = (CoroutineScope) ServiceLocator.coroutineScope.getValue();
        CurrentDuration currentDuration = ((AppContainer) lazy.getValue()).platform.getCurrentDuration();
        ScreenStateStore screenStateStore = (ScreenStateStore) ServiceLocator.screenStateStore.getValue();
        ScreenEventBus screenEventBus = (ScreenEventBus) ServiceLocator.screenEventBus.getValue();
        Analytics analytics = (Analytics) ServiceLocator.analytics.getValue();
        return new SdkViewModel(screenRepository, gson, logger, coroutineScope, currentDuration, screenStateStore, screenEventBus, analytics);
    }
}
