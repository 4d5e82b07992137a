/*
 * Wraps a loaded MAX ad as an AdPayload, together with the request metadata and the placement id
 * it was loaded under. Most getters forward straight to the MaxAd. Revenue and its precision are
 * copied at construction and can later be overwritten through updateRevenue. The network is always
 * reported as Max, while the raw payload and the bidder are always null.
 */
package pellevan.saykit.core;

import com.applovin.mediation.MaxAd;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * A loaded MAX ad with the request metadata it was loaded under.
 */
public final class MaxAdData implements AdPayload {
    public final MaxAd ad;
    public final AdDebugPayload metadata;
    public final String placementId;
    /**
     * This starts as the ad's revenue when the object is built and is replaced only by
     * updateRevenue.
     */
    public double revenue;
    public String revenuePrecision;

    public MaxAdData(MaxAd ad, AdDebugPayload metadata, String placementId) {
        this.ad = ad;
        this.metadata = metadata;
        this.placementId = placementId;
        // This is a snapshot, so a later change in the ad's own revenue shows up here only through
        // updateRevenue.
        this.revenue = ad.getRevenue();
        this.revenuePrecision = ad.getRevenuePrecision();
    }

    @Override
    public JSONObject getPayload() {
        // No raw JSON payload is kept for MAX ads, so callers get null.
        return null;
    }

    @Override
    public Waterfall getWaterfall() {
        return WaterfallKt.toWaterfall(ad);
    }

    @Override
    public Bidder getBidder() {
        // No bidder is known for a MAX ad, so this is null.
        return null;
    }

    @Override
    public String getDspName() {
        return ad.getDspName();
    }

    @Override
    public MediationType getNetwork() {
        return MediationType.Max;
    }

    @Override
    public String getNetworkPlacement() {
        return ad.getNetworkPlacement();
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getPlacement() {
        return placementId;
    }

    @Override
    public Double getRevenueUsd() {
        // This returns the same stored value as getRevenue, boxed, with no currency conversion
        // here.
        return revenue;
    }

    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Override
    public String getCreativeId() {
        return ad.getCreativeId();
    }

    @Override
    public String getNetworkName() {
        return ad.getNetworkName();
    }

    @Override
    public String getRevenuePrecision() {
        return revenuePrecision;
    }

    @Override
    public JsonObject toJson(AdJsonContext context) {
        // The JSON comes from AdJsonMapper, which is given this object and the caller's context.
        return AdJsonMapper.toJson(this, context);
    }

    @Override
    public void updateRevenue(double revenue, String revenuePrecision) {
        this.revenue = revenue;
        this.revenuePrecision = revenuePrecision;
    }

    @Override
    public String toString() {
        // Only the network name, ad unit and revenue are printed, and the metadata and placement
        // are left out.
        return "MaxAdData(ad=" + ad.getNetworkName() + " " + ad.getAdUnitId() + ", revenue=" + revenue + ")";
    }
}
