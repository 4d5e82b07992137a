/*
 * A function that returns the owner's default view model creation extras, asking the owner again
 * on every invoke instead of caching the result.
 */
package pellevan.saykit.core;

import kotlin.jvm.functions.Function0;

public final class ViewModelOwnerCreationExtras implements Function0 {
    public final ExtrasOwner owner;

    public ViewModelOwnerCreationExtras(ExtrasOwner owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        return this.owner.getDefaultViewModelCreationExtras();
    }
}
