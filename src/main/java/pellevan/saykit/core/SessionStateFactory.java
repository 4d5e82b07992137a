package pellevan.saykit.core;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.gson.Gson;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;

/**
 * Ignores the requested class and always builds a PurchaseViewModel from service-locator values.
 */
public final class SessionStateFactory implements ViewModelProvider.Factory {
    public SessionStateFactory() {
        ServiceLocator locator = ServiceLocator.INSTANCE;
    }

    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        Lazy lazy = ServiceLocator.appContainer;
        // These are lazy holders, so the first create call may initialise them.
        GuardedProvider purchaseStore = (GuardedProvider) ((AppContainer) lazy.getValue()).purchaseStore.getValue();
        Gson gson = (Gson) ((AppContainer) lazy.getValue()).gson.getValue();
        Logger logger = (Logger) ServiceLocator.logger.getValue();
        ErrorSink errorSink = (ErrorSink) ServiceLocator.errorSink.getValue();
        CoroutineScope scope = (CoroutineScope) ServiceLocator.scope.getValue();
        DispatcherProvider dispatchers = (DispatcherProvider) ServiceLocator.dispatchers.getValue();
        return new PurchaseViewModel(purchaseStore, gson, logger, errorSink, scope, dispatchers);
    }
}
