/*
 * Builds a PurchaseViewModel whatever model class or creation extras are asked for, fetching its
 * six services from ServiceLocator on each create call.
 */
package pellevan.saykit.core;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.gson.Gson;

import kotlinx.coroutines.CoroutineScope;

public final class PurchaseViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        // The purchase store and Gson come through the app container; the logger, error sink,
        // scope and dispatchers come straight from ServiceLocator.
        GuardedProvider purchaseStore = ServiceLocator.appContainer.getValue().purchaseStore.getValue();
        Gson gson = ServiceLocator.appContainer.getValue().gson.getValue();
        Logger logger = ServiceLocator.logger.getValue();
        ErrorSink errorSink = ServiceLocator.errorSink.getValue();
        CoroutineScope scope = ServiceLocator.scope.getValue();
        DispatcherProvider dispatchers = ServiceLocator.dispatchers.getValue();
        return new PurchaseViewModel(purchaseStore, gson, logger, errorSink, scope, dispatchers);
    }
}
