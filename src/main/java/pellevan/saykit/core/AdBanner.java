/*
 * Describes a loaded banner: its ad payload, type, view, and a floor and floor index that callers
 * may set. The default methods let an implementation leave out the extra details: their getters
 * then give null or false, and their setters drop the value.
 */
package pellevan.saykit.core;

import android.view.View;

import kotlinx.coroutines.flow.Flow;

/**
 * A loaded banner: its ad, view and floor. The AdMob banner (BannerAdData) and the debug banner
 * (DebugAdBanner) each tell more; what one of them doesn't tell reads as absent.
 */
public interface AdBanner {
    AdPayload getAd();

    BannerType getType();

    View getView();

    Float getFloor();

    void setFloor(Float floor);

    Integer getFloorIndex();

    void setFloorIndex(Integer floorIndex);

    void destroy();

    /**
     * A null from any of these flow getters means the banner has no such stream, so a caller must
     * check for null before collecting.
     */
    default Flow getStateFlow() { return null; }

    default Flow getRevenueFlow() { return null; }

    default Flow getClickFlow() { return null; }

    default String getNetworkId() { return null; }

    default void setNetworkId(String networkId) { }

    default boolean isExtraLoad() { return false; }

    default void setExtraLoad(boolean isExtraLoad) { }

    default Integer getLoadIndex() { return null; }

    default void setLoadIndex(Integer loadIndex) { }

    default AdFormat getSource() { return null; }

    default void setSource(AdFormat source) { }

    default Flow getEvents() { return null; }

    default Integer getFloorBucket() { return null; }

    default void setFloorBucket(Integer floorBucket) { }

    default Flow getFloorFlow() { return null; }

    default Flow getBannerFlow() { return null; }

    /**
     * Defaults to true, unlike the other flags, so a banner that doesn't track loading counts as
     * loaded.
     */
    default boolean isLoaded() { return true; }

    default void setLoaded(boolean loaded) { }

    default AdFormat getAdSource() { return null; }

    default void setAdSource(AdFormat adSource) { }

    default String getLabel() { return null; }

    default void setLabel(String label) { }
}
