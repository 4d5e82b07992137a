/*
 * Holds one loaded AdMob banner with its ad payload, banner type and the state and revenue flows
 * it was built with, and exposes them through the AdBanner contract. Load bookkeeping such as
 * floor, floor index, load index, network id, source and the extra-load flag is not known at
 * construction. Callers set it afterwards through the setters, so those fields stay null or false
 * until then. Destroying the banner logs through the loader's logger and releases the AdView.
 */
package pellevan.saykit.core;

import android.view.View;

import com.google.android.gms.ads.AdView;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class BannerAdData implements AdBanner {

    /**
     * Null until setFloor is called, and shown as null in toString until then.
     */
    public Float floor;

    public Integer floorIndex;

    public boolean isExtraLoad;

    public String networkId;

    public Integer loadIndex;

    public AdFormat source;

    public final AdPayload adPayload;

    public final BannerType bannerType;

    public final AdView adView;

    public final AdMobBannerLoader loader;

    /**
     * Holds the same reference as adPayload; getAd returns this field.
     */
    public final AdPayload ad;

    public final Flow stateFlow;

    public final Flow revenueFlow;

    public final Flow clickFlow;

    public final BannerType type;

    public final AdView view;

    public BannerAdData(AdPayload adPayload, Flow stateFlow, Flow revenueFlow, BannerType bannerType, AdView adView,
            AdMobBannerLoader loader) {
        this.adPayload = adPayload;
        this.bannerType = bannerType;
        this.adView = adView;
        this.loader = loader;
        this.ad = adPayload;
        this.stateFlow = stateFlow;
        this.revenueFlow = revenueFlow;
        // Banners here never report clicks, so the click flow is an empty flow that completes
        // without emitting.
        this.clickFlow = FlowKt.emptyFlow();
        this.type = bannerType;
        this.view = adView;
    }

    @Override
    public final Float getFloor() {
        return this.floor;
    }

    @Override
    public final void setFloorIndex(Integer floorIndex) {
        this.floorIndex = floorIndex;
    }

    @Override
    public final Flow getClickFlow() {
        return this.clickFlow;
    }

    @Override
    public final String getNetworkId() {
        return this.networkId;
    }

    @Override
    public final void destroy() {
        this.loader.deps.getLogger().debug("[AdMobBannerLoader][destroy]");
        // getView keeps returning this same AdView instance after it has been destroyed.
        this.adView.destroy();
    }

    @Override
    public final AdPayload getAd() {
        return this.ad;
    }

    @Override
    public final boolean isExtraLoad() {
        return this.isExtraLoad;
    }

    @Override
    public final Integer getFloorIndex() {
        return this.floorIndex;
    }

    @Override
    public final BannerType getType() {
        return this.type;
    }

    @Override
    public final View getView() {
        return this.view;
    }

    @Override
    public final Flow getRevenueFlow() {
        return this.revenueFlow;
    }

    @Override
    public final Flow getStateFlow() {
        return this.stateFlow;
    }

    @Override
    public final AdFormat getSource() {
        return this.source;
    }

    @Override
    public final String toString() {
        // adPayload is rendered through AdPayload.toJson; networkId, loadIndex and source are not
        // included in the text.
        return "AdBanner(ad=" + AdPayload.toJson(this.adPayload) + ", type=" + this.bannerType + ", floor=" + this.floor + ", floorIndex="
                + this.floorIndex + ", isExtraLoad=" + this.isExtraLoad + ")";
    }

    @Override
    public final void setFloor(Float floor) {
        this.floor = floor;
    }

    @Override
    public final Integer getLoadIndex() {
        return this.loadIndex;
    }

    @Override
    public final void setExtraLoad(boolean isExtraLoad) {
        this.isExtraLoad = isExtraLoad;
    }

    @Override
    public final void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    @Override
    public final void setLoadIndex(Integer loadIndex) {
        this.loadIndex = loadIndex;
    }

    @Override
    public final void setSource(AdFormat source) {
        this.source = source;
    }
}
