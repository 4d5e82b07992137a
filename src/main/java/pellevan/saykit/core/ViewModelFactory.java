package pellevan.saykit.core;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public ViewModelFactory() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
    }

    @Override
    public ViewModel create(Class cls, CreationExtras extras) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        Object viewModel = ServiceLocator.database.getValue();
        SavedStateHandle savedStateHandle = SavedStateHandleSupport.createSavedStateHandle(extras);

        return new SavedViewModel((BillingDatabase) viewModel, savedStateHandle);
    }
}
