/*
 * Creates a BillingEnvironmentViewModel for any requested class, passing a SavedStateHandle built
 * from the creation extras.
 */
package pellevan.saykit.core;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class BillingViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public final ViewModel create(Class cls, CreationExtras creationExtras) {
        // The value is discarded; the call only forces the shared clock lazy to initialize first.
        ServiceLocator.clock.getValue();
        SavedStateHandle handle = SavedStateHandleSupport.createSavedStateHandle(creationExtras);
        return new BillingEnvironmentViewModel(handle);
    }
}
