package pellevan.saykit.core;

import android.content.Context;

import androidx.datastore.core.DataStore;

import kotlin.NoWhenBranchMatchedException;

public final class DataStoreProvider2 implements DataStoreProvider, ContextOwner {
    public final ContextOwner delegate;

    public DataStoreProvider2(AppComponent delegate) {
        this.delegate = delegate;
    }

    /**
     * Picks the store by ordinal: 0 packages cache, 1 said cache, 2 web config, 3 remote config.
     * Any other ordinal throws NoWhenBranchMatchedException. Reordering StoreType constants
     * changes which store comes back.
     */
    public final DataStore getDataStore(StoreType type) {
        int ordinal = type.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        throw new NoWhenBranchMatchedException();
                    }
                    Context context = delegate.getContext();
                    // Each store must be read with its own entry in $$delegatedProperties, index 0
                    // to 3 in the same order.
                    return (DataStore) DataStoreDelegates.remoteConfigStore.getValue(context,
                            DataStoreDelegates.$$delegatedProperties[3]);
                }
                Context context = delegate.getContext();
                return (DataStore) DataStoreDelegates.webConfigStore.getValue(context,
                        DataStoreDelegates.$$delegatedProperties[2]);
            }
            Context context = delegate.getContext();
            return (DataStore) DataStoreDelegates.saidCacheStore.getValue(context,
                    DataStoreDelegates.$$delegatedProperties[1]);
        }
        Context context = delegate.getContext();
        return (DataStore) DataStoreDelegates.packagesCacheStore.getValue(context,
                DataStoreDelegates.$$delegatedProperties[0]);
    }

    @Override
    public final Context getContext() {
        return delegate.getContext();
    }
}
