package pellevan.saykit.core;

import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * A network's loaded ad: where it came from and what it pays.
 */
public interface AdPayload {
    JSONObject getPayload();

    Bidder getBidder();

    String getDspName();

    /** The mediation that loaded it. */
    MediationType getNetwork();

    String getNetworkPlacement();

    double getRevenue();

    String getPlacement();

    Double getRevenueUsd();

    String getAdUnitId();

    String getCreativeId();

    String getNetworkName();

    String getRevenuePrecision();

    /** The ad's JSON for the events (AdJsonMapper). */
    JsonObject toJson(AdJsonContext context);

    void updateRevenue(double revenue, String revenuePrecision);

    /** A CPM set for the ad in place of the reported one. */
    default Double overrideCpm() {
        return null;
    }

    default double reportedCpm() {
        return getRevenue();
    }

    /** How the mediation that loaded it went, where it tells. */
    default Waterfall getWaterfall() {
        return null;
    }

    /** The ad's JSON with no context of a load or show. */
    static JsonObject toJson(AdPayload payload) {
        return payload.toJson(new AdJsonContext(false, null, null, null, null, null, null, null, null, null, null, null, null,
                false, null, null, null, null, null, null, null, false, false, null, false, null, false, null, null));
    }

    /** The bidder of a bidding ad. */
    final class Bidder {
    }
}
