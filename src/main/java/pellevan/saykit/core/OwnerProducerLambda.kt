package pellevan.saykit.core

import androidx.fragment.app.Fragment

/** The owner of a fragment's view models: the fragment itself. */
class OwnerProducerLambda(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
