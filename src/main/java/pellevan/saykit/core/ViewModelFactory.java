/*
 * Builds a SavedViewModel for every requested class, ignoring the class argument. Each one gets
 * the shared billing database and a SavedStateHandle created from the creation extras.
 */
package pellevan.saykit.core;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public ViewModel create(Class cls, CreationExtras extras) {
        BillingDatabase database = ServiceLocator.database.getValue();
        // createSavedStateHandle throws unless the extras carry the saved-state registry owner and
        // view model store owner keys.
        SavedStateHandle savedStateHandle = SavedStateHandleSupport.createSavedStateHandle(extras);

        return new SavedViewModel(database, savedStateHandle);
    }
}
