/*
 * Implements AdBanner over a ready-made View for debug use. It stores the payload, type, events
 * flow and logger handed in. The floor, floor bucket, floor index, label, ad source and loaded
 * flag are plain mutable fields that callers set. Two cold flows, for floor and banner updates,
 * are built once in the constructor from builder blocks that capture this instance. destroy
 * detaches the view from its parent and clears its click listener.
 */
package pellevan.saykit.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharedFlow;

public final class DebugAdBanner implements AdBanner {
   public final AdPayload ad;
   public final Flow eventsFlow;
   public Float floor;
   public Integer floorBucket;
   public Integer floorIndex;
   public final Flow floorFlow;
   public final View view;
   public boolean loaded;
   public final HideReason bannerSettings;
   public final Logger logger;
   public String label;
   public final BannerType type;
   public final Flow bannerFlow;
   public AdFormat adSource;

   /**
    * The events flow arrives as a SharedFlow but is exposed only as a Flow, and nothing here emits
    * to it.
    */
   public DebugAdBanner(AdPayload ad, BannerType type, View view, HideReason bannerSettings, SharedFlow eventsFlow, Logger logger) {
      this.ad = ad;
      this.type = type;
      this.view = view;
      this.bannerSettings = bannerSettings;
      this.eventsFlow = eventsFlow;
      this.logger = logger;
      // These flow builders are cold, so no block runs until something collects, and each
      // collector starts its own run.
      this.floorFlow = FlowKt.flow(new FloorFlowBuilder(this, null));
      this.bannerFlow = FlowKt.flow(new BannerFlowBuilder(this, null));
   }

   @Override
   public final AdPayload getAd() {
      return this.ad;
   }

   @Override
   public final Flow getEvents() {
      return this.eventsFlow;
   }

   @Override
   public final Float getFloor() {
      return this.floor;
   }

   @Override
   public final void setFloor(Float floor) {
      this.floor = floor;
   }

   @Override
   public final Integer getFloorBucket() {
      return this.floorBucket;
   }

   @Override
   public final void setFloorBucket(Integer floorBucket) {
      this.floorBucket = floorBucket;
   }

   @Override
   public final Integer getFloorIndex() {
      return this.floorIndex;
   }

   @Override
   public final Flow getFloorFlow() {
      return this.floorFlow;
   }

   @Override
   public final View getView() {
      return this.view;
   }

   @Override
   public final boolean isLoaded() {
      return this.loaded;
   }

   @Override
   public final AdFormat getAdSource() {
      return this.adSource;
   }

   @Override
   public final String getLabel() {
      return this.label;
   }

   @Override
   public final void setAdSource(AdFormat adSource) {
      this.adSource = adSource;
   }

   @Override
   public final void setFloorIndex(Integer floorIndex) {
      this.floorIndex = floorIndex;
   }

   @Override
   public final void setLabel(String label) {
      this.label = label;
   }

   @Override
   public final void setLoaded(boolean loaded) {
      this.loaded = loaded;
   }

   @Override
   public final BannerType getType() {
      return this.type;
   }

   @Override
   public final Flow getBannerFlow() {
      return this.bannerFlow;
   }

   @Override
   public final void destroy() {
      this.logger.debug("[DebugAdBanner][destroy] adUnitId=" + this.getAd().getAdUnitId());
      // Only the view is torn down, and the fields and flows stay as they are. A second call finds
      // no parent and skips the removal.
      this.view.setOnClickListener(null);
      ViewParent parent = this.view.getParent();
      if (parent instanceof ViewGroup group) {
         group.removeView(this.view);
      }

   }

   @Override
   public final String toString() {
      // Label, floor bucket, ad source and loaded flag are left out of this text.
      return "DebugAdBanner(ad=" + this.getAd() + ", type=" + this.getType() + ", floor=" + this.getFloor() + ", floorIndex=" + this.getFloorIndex() + ")";
   }
}
