/*
 * Captures an AdMob ResponseInfo as an AdPayload. The constructor reads revenue, its precision,
 * the loaded ad source name and the response id once, and replaces missing strings with empty
 * strings. The USD revenue is derived from the revenue and the network name through the optional
 * RevenueConverter. After construction, updateRevenue is the only path that changes revenue, and
 * it recomputes the USD value the same way. Payload, bidder and DSP name are always null, and the
 * network placement is always empty.
 */
package pellevan.saykit.core;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public final class AdmobAdData implements AdPayload {
    public final RevenueConverter converter;
    public final String networkName;
    public final String placement;
    public final String adUnitId;

    public final String creativeId;
    public double revenue;
    public Double revenueUsd;
    public String revenuePrecision;
    public final ResponseInfo responseInfo;

    public AdmobAdData(ResponseInfo response, PlacementInfo placementInfo, String adUnitId, RevenueConverter converter) {
        this.responseInfo = response;
        this.adUnitId = adUnitId;
        this.converter = converter;
        // Precision comes from the response extras bundle, and a missing precision key yields
        // null, which the next lines replace with an empty string.
        this.revenuePrecision = response.getResponseExtras().getString("ad_value_precision");
        if (this.revenuePrecision == null) {
            this.revenuePrecision = "";
        }
        this.placement = placementInfo.placement;

        String sourceName;
        AdapterResponseInfo adapterResponseInfo = this.responseInfo.getLoadedAdapterResponseInfo();
        // The source name is empty either when no adapter loaded or when the loaded adapter
        // reports no instance name. The assignment inside the condition runs only when
        // adapterResponseInfo is non-null.
        if (adapterResponseInfo == null || (sourceName = adapterResponseInfo.getAdSourceInstanceName()) == null) {
            sourceName = "";
        }
        this.networkName = sourceName;

        String responseId = this.responseInfo.getResponseId();
        if (responseId == null) {
            responseId = "";
        }
        this.creativeId = responseId;

        // Bundle.getDouble returns 0.0 when the key is absent, so extras without ad_value give
        // zero revenue instead of failing.
        this.revenue = response.getResponseExtras().getDouble("ad_value");

        // With no converter, the USD revenue is null, not zero.
        this.revenueUsd = converter != null ? converter.convert(revenue, networkName) : null;
    }

    @Override
    public JSONObject getPayload() {
        return null;
    }

    @Override
    public Bidder getBidder() {
        return null;
    }

    @Override
    public String getDspName() {
        return null;
    }

    @Override
    public MediationType getNetwork() {
        return MediationType.Admob;
    }

    @Override
    public String getNetworkPlacement() {
        return "";
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public Double getRevenueUsd() {
        return revenueUsd;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String getRevenuePrecision() {
        return revenuePrecision;
    }

    @Override
    public String toString() {
        return "AdmobAdData(response=" + responseInfo + ")";
    }

    @Override
    public JsonObject toJson(AdJsonContext context) {
        return AdJsonMapper.toJson(this, context);
    }

    /**
     * Keeps revenue and revenueUsd in step by recomputing the USD value from the new revenue and
     * the fixed network name. Unlike the constructor, this method stores a null precision as it
     * is.
     */
    @Override
    public void updateRevenue(double revenue, String revenuePrecision) {
        this.revenue = revenue;
        this.revenueUsd = converter != null ? converter.convert(revenue, networkName) : null;
        this.revenuePrecision = revenuePrecision;
    }
}
