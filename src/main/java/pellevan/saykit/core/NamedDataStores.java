/*
 * Maps each StoreType to one of four DataStores obtained with the container's Context.
 */
package pellevan.saykit.core;

import android.content.Context;

import androidx.datastore.core.DataStore;

import kotlin.NoWhenBranchMatchedException;

public final class NamedDataStores implements ContextOwner {
    public final AppContainer delegate;

    public NamedDataStores(AppContainer delegate) {
        this.delegate = delegate;
    }

    /**
     * Chooses by enum ordinal: 0 is the packages cache, 1 the said cache, 2 web config and 3
     * remote config. Any other ordinal throws NoWhenBranchMatchedException, so reordering or
     * adding StoreType constants changes or breaks this mapping.
     */
    public final DataStore getDataStore(StoreType type) {
        int ordinal = type.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        throw new NoWhenBranchMatchedException();
                    }
                    return DataStoreDelegates.getRemoteConfigStore(delegate.getContext());
                }
                return DataStoreDelegates.getWebConfigStore(delegate.getContext());
            }
            return DataStoreDelegates.getSaidCacheStore(delegate.getContext());
        }
        return DataStoreDelegates.getPackagesCacheStore(delegate.getContext());
    }

    @Override
    public final Context getContext() {
        return delegate.getContext();
    }
}
