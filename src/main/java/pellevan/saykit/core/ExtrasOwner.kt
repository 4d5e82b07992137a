package pellevan.saykit.core

import androidx.lifecycle.HasDefaultViewModelProviderFactory

/** An owner whose view models are created with its default extras (an activity). */
interface ExtrasOwner : HasDefaultViewModelProviderFactory
