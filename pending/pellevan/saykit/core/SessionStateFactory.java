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
        Lazy lazy = ServiceLocator.appComponent;
        // These are lazy holders, so the first create call may initialise them.
        PurchaseStore purchaseStore = (PurchaseStore) ((AppComponent) lazy.getValue()).purchaseStore.getValue();
        Gson gson = (Gson) ((AppComponent) lazy.getValue()).gson.getValue();
        SdkLogger logger = (SdkLogger) ServiceLocator.logger.getValue();
        ErrorSink errorSink = (ErrorSink) ServiceLocator.errorSink.getValue();
        CoroutineScope scope = (CoroutineScope) ServiceLocator.scope.getValue();
        AppClock clock = (AppClock) ServiceLocator.clock.getValue();
        return new PurchaseViewModel(purchaseStore, gson, logger, errorSink, scope, clock);
    }
}
