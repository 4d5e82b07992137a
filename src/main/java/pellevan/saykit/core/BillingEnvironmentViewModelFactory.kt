/*
 * Builds the billing environment view model with a SavedStateHandle made from the creation extras,
 * whatever class is requested.
 */
package pellevan.saykit.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

class BillingEnvironmentViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        BillingEnvironmentViewModel(extras.createSavedStateHandle()) as T
}
