/*
 * Supplies purchase code with its remote API, the local DAOs for purchases and rewards, a
 * DataStore and Gson, plus a logger and a clock.
 */
package pellevan.saykit.core;

import androidx.datastore.core.DataStore;

import com.google.gson.Gson;

import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao;
import pellevan.saykit.feature.purchase.data.db.dao.SayPayRewardDao;

public interface PurchaseComponent {

    Logger getLogger();

    Clock getClock();

    PurchaseApi getPurchaseApi();

    SayPayPurchaseDao getPurchaseDao();

    SayPayRewardDao getRewardDao();

    DataStore getDataStore();

    Gson getGson();
}
