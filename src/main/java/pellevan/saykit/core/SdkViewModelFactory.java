/*
 * Supplies Android's ViewModelProvider with SdkViewModel instances wired from ServiceLocator.
 */
package pellevan.saykit.core;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.gson.Gson;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.CurrentDuration;

public final class SdkViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public final ViewModel create(Class cls, CreationExtras creationExtras) {
        ScreenRepository screenRepository = ServiceLocator.appContainer.getValue().screenRepository.getValue();
        Gson gson = ServiceLocator.appContainer.getValue().gson.getValue();
        Logger logger = ServiceLocator.logger.getValue();
        CoroutineScope coroutineScope = ServiceLocator.coroutineScope.getValue();
        CurrentDuration currentDuration = ServiceLocator.appContainer.getValue().platform.getCurrentDuration();
        ScreenStateStore screenStateStore = ServiceLocator.screenStateStore.getValue();
        ScreenEventBus screenEventBus = ServiceLocator.screenEventBus.getValue();
        Analytics analytics = ServiceLocator.analytics.getValue();
        return new SdkViewModel(screenRepository, gson, logger, coroutineScope, currentDuration, screenStateStore, screenEventBus, analytics);
    }
}
