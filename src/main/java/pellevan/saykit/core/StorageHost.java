/*
 * Gives storage code its preferences, database, storage, encryption, notification, formatting,
 * time, logging and analytics services, along with a dispatcher and its own coroutine scope.
 */
package pellevan.saykit.core;

import android.content.SharedPreferences;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.DateTimeFormatter;
import pellevan.shared.platform.CurrentDuration;

public interface StorageHost {
    SharedPreferences getSharedPreferences();

    DatabaseHolder getDatabaseHolder();

    Logger getLogger();

    Analytics getAnalytics();

    Storage getStorage();

    Notifier getNotifier();

    CurrentDuration getCurrentDuration();

    DateTimeFormatter getDateTimeFormatter();

    Encryptor getEncryptor();

    Dispatcher getDispatcher();

    CoroutineScope getStorageScope();
}
