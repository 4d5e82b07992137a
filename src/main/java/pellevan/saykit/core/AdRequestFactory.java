/*
 * Builds the records, JSON contexts and network events that describe a loaded ad from its AdInfo.
 * Values can be scaled by a network config's CPM coefficient or by an extra multiplier. Every CPM
 * written out is the payload's effective CPM times 100000, rounded to a long. resolveSourceName
 * gives the fallback source label for both records and events. It throws for any format other than
 * base, floor or offline.
 */
package pellevan.saykit.core;

import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.math.MathKt;

public abstract class AdRequestFactory {
   /**
    * Bit 1 of flags drops the passed config, and every other option is left null or false.
    */
   public static AdJsonContext createDefaultJsonContext(AdInfo info, AdFullscreenNetworkConfig config, int flags) {
      if ((flags & 1) != 0) {
         config = null;
      }

      return buildJsonContext(info, config, null, false, false, false, null, null, null, null, null, null,
         null, null, null, false, false, null, null);
   }

   /**
    * A coefficient or multiplier of exactly 1.0 counts as absent, so its scaled CPM is null. For
    * example, an effective CPM of 1.5 with coefficient 2.0 gives a configCpm of 300000, next to
    * the plain cpm of 150000.
    */
   public static final AdRecord buildAdRecord(AdInfo info, AdType adType, AdFullscreenNetworkConfig config, Float cpmMultiplier) {
      Long configCpm;
      if (config != null) {
         Number coefficient = config.getCpmCoefficient();
         if (coefficient != null) {
            if (coefficient.floatValue() == 1.0F) {
               coefficient = null;
            }

            if (coefficient != null) {
               configCpm = MathKt.roundToLong(AdJsonMapper.getEffectiveCpm(info.payload) * coefficient.floatValue() * 100000.0);
            } else {
               configCpm = null;
            }
         } else {
            configCpm = null;
         }
      } else {
         configCpm = null;
      }

      Long multipliedCpm = null;
      if (cpmMultiplier != null) {
         Number multiplier;
         if (cpmMultiplier.floatValue() == 1.0F) {
            multiplier = null;
         } else {
            multiplier = cpmMultiplier;
         }

         if (multiplier != null) {
            multipliedCpm = MathKt.roundToLong(AdJsonMapper.getEffectiveCpm(info.payload) * multiplier.floatValue() * 100000.0);
         }
      }

      long cpm = MathKt.roundToLong(AdJsonMapper.getEffectiveCpm(info.payload) * 100000.0);
      String networkName = info.payload.getNetworkName().toLowerCase(Locale.ROOT);
      return new AdRecord(cpm, networkName, resolveSourceName(info), info.payload.getNetwork().id, info.price, info.bidPrice, adType.value, configCpm, multipliedCpm,
         info.position);
   }

   /**
    * info must be non-null because its fields are read directly, while config and auctionMode may
    * be null.
    */
   public static final AdJsonContext buildJsonContext(AdInfo info, AdFullscreenNetworkConfig config, Float cpmOverride,
                                                boolean bidding, boolean preload, boolean isFullscreen,
                                                AuctionMode auctionMode, List sources, List extraSources,
                                                PriorityMode priorityMode, Integer index, Integer count,
                                                Integer limit, Integer timeout, Integer maxLoads,
                                                boolean isTest, boolean isCached, Long seed, Integer weight) {
      Number coefficient;
      double cpm;
      // Unlike adjustedCpm below, a coefficient of 1.0 still enters this branch, where it leaves
      // the value unchanged.
      if (config != null && (coefficient = config.getCpmCoefficient()) != null) {
         cpm = AdJsonMapper.getEffectiveCpm(info.payload) * coefficient.floatValue();
      } else {
         cpm = AdJsonMapper.getEffectiveCpm(info.payload);
      }

      Long adjustedCpm = null;
      String wireName = auctionMode != null ? auctionMode.wireName : null;
      if (config != null) {
         Number configCoefficient = config.getCpmCoefficient();
         // adjustedCpm stays null when there is no config, no coefficient or a coefficient of
         // exactly 1.0. Otherwise an effective CPM of 0.5 with coefficient 2.0 yields 100000.
         if (configCoefficient != null && (configCoefficient.floatValue() == 1.0F ? null : configCoefficient) != null) {
            adjustedCpm = MathKt.roundToLong(cpm * 100000.0);
         }
      }

      return new AdJsonContext(isFullscreen, wireName, info.position, info.price, info.placementId, info.floorIndex, sources, null,
         info.format, info.bidPrice, info.floorPrice, adjustedCpm, cpmOverride, bidding, extraSources, priorityMode, index, count,
         limit, timeout, maxLoads, preload, isTest, null, isCached, info.targeting, info.isCustom, seed, weight);
   }

   /**
    * Uses the same lower-cased network name and scaled CPM as buildAdRecord. Position, targeting
    * index and ad unit id are filled only when info has targeting, and are null otherwise.
    */
   public static final NetworkEvent buildNetworkEvent(AdInfo info) {
      String networkName = info.payload.getNetworkName().toLowerCase(Locale.ROOT);
      long cpm = MathKt.roundToLong(AdJsonMapper.getEffectiveCpm(info.payload) * 100000.0);
      WaterfallInfo targeting = info.targeting;
      String sourceName;
      // The source name falls back from the targeting's own name to the format's name, then to
      // resolveSourceName. Without targeting it goes straight to resolveSourceName.
      if (targeting != null) {
         sourceName = targeting.sourceName;
         if (sourceName == null) {
            sourceName = info.format.getName();
         }

         if (sourceName == null) {
            sourceName = resolveSourceName(info);
         }
      } else {
         sourceName = resolveSourceName(info);
      }

      Integer position;
      if (info.targeting != null) {
         position = Integer.valueOf(info.position);
      } else {
         position = null;
      }

      Integer targetingIndex;
      if (info.targeting != null) {
         targetingIndex = Integer.valueOf(info.targeting.index);
      } else {
         targetingIndex = null;
      }

      String adUnitId;
      if (info.targeting != null) {
         adUnitId = info.payload.getAdUnitId();
      } else {
         adUnitId = null;
      }

      return new NetworkEvent(networkName, cpm, sourceName, info.payload.getNetwork().id, info.price, info.bidPrice, position, targetingIndex, adUnitId);
   }

   /**
    * A floor format appends the floor index, so index 3 gives "floor_3". Any format type outside
    * the three listed throws NoWhenBranchMatchedException, and buildAdRecord and buildNetworkEvent
    * pass that exception on.
    */
   public static final String resolveSourceName(AdInfo info) {
      AdFormat format = info.format;
      if (format instanceof BaseFormat) {
         return "base";
      } else if (format instanceof FloorFormat) {
         StringBuilder builder = new StringBuilder();
         builder.append("floor_");
         builder.append(info.floorIndex);
         return builder.toString();
      } else if (format instanceof OfflineFormat) {
         return "offline";
      } else {
         throw new NoWhenBranchMatchedException();
      }
   }
}
