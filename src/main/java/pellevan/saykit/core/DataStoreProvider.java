/*
 * Supplies a clock and the DataStore used for preferences.
 */
package pellevan.saykit.core;

import androidx.datastore.core.DataStore;

public interface DataStoreProvider {
    Clock getClock();

    DataStore getPreferencesDataStore();
}
