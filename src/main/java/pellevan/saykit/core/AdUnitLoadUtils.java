/*
 * Turns a mediation config's raw item map into load items grouped into tiers by weight. It also
 * works out how many fullscreen loads an item may run at once. Each map key is parsed into a
 * MediationType by id, and unparseable or unknown keys are dropped. The remaining items are
 * bucketed by weight and the buckets sorted by ascending weight, so callers receive one list per
 * distinct weight.
 */
package pellevan.saykit.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public abstract class AdUnitLoadUtils {
   /**
    * Fallback used when the item has no usable parallel-loads setting. The first MediationType
    * entry gives null, the second gives 1, and any later entry throws
    * NoWhenBranchMatchedException.
    */
   private static final Integer getDefaultMaxConcurrentFullscreenLoads(MediationType key) {
      Integer result;
      switch (key.ordinal() + 1) {
         case 1:
            result = null;
            break;
         case 2:
            result = 1;
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return result;
   }

   /**
    * A configured 0 becomes null and a positive value is used as is. Null or a negative value
    * falls back to the type's default, so 3 gives 3 and -1 gives the default.
    */
   public static final Integer getMaxConcurrentFullscreenLoads(LoadItem item) {
      Integer parallelLoadsRaw = item.getSettings().getParallelLoadsRaw();
      return parallelLoadsRaw != null && parallelLoadsRaw >= 0 ? (parallelLoadsRaw == 0 ? null : parallelLoadsRaw) : getDefaultMaxConcurrentFullscreenLoads(item.getType());
   }

   public static final List<List<LoadItem>> parsedItems(MediationConfig config) {
      Map<String, LoadItemSettings> itemsRaw = config.getItemsRaw();
      // A missing items map yields null rather than an empty list, while a map whose keys all fail
      // to parse yields an empty list.
      if (itemsRaw != null) {
         Sequence<Map.Entry<String, LoadItemSettings>> entries = MapsKt.asSequence(itemsRaw);
         if (entries != null) {
            Sequence<LoadItem> items = SequencesKt.mapNotNull(entries, AdUnitLoadUtils::toLoadItem);
            if (items != null) {
               // groups items by weight, keeping first-seen order
               Map<Integer, List<LoadItem>> groups = new LinkedHashMap<>();
               for (Iterator<LoadItem> iterator = items.iterator(); iterator.hasNext();) {
                  LoadItem item = iterator.next();
                  Integer weight = item.getSettings().getWeight();
                  List<LoadItem> group = groups.get(weight);
                  if (group == null) {
                     group = new ArrayList<>();
                     groups.put(weight, group);
                  }

                  group.add(item);
               }

               Sequence<Map.Entry<Integer, List<LoadItem>>> grouped = MapsKt.asSequence(groups);
               if (grouped != null) {
                  // compareValues orders a null weight before every number, so items without a
                  // weight form the first group. For example, weights A=2, B=1, C=2 in map order
                  // give [[B], [A, C]].
                  Sequence<Map.Entry<Integer, List<LoadItem>>> sorted = SequencesKt.sortedWith(grouped, new Comparator<Map.Entry<Integer, List<LoadItem>>>() {
                     @Override
                     public final int compare(Map.Entry<Integer, List<LoadItem>> first, Map.Entry<Integer, List<LoadItem>> second) {
                        return ComparisonsKt.compareValues(first.getKey(), second.getKey());
                     }
                  });
                  if (sorted != null) {
                     Sequence<List<LoadItem>> lists = SequencesKt.map(sorted, AdUnitLoadUtils::itemsOf);
                     if (lists != null) {
                        return SequencesKt.toList(lists);
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * A key must be the decimal id of a MediationType, so "2" maps to the key with id 2.
    * Non-numeric keys and ids with no match return null and are skipped.
    */
   static final LoadItem toLoadItem(Map.Entry<String, LoadItemSettings> entry) {
      String key = entry.getKey();
      LoadItemSettings value = entry.getValue();
      Integer number = StringsKt.toIntOrNull(key);
      if (number != null) {
         int intValue = number.intValue();
         // The first entry with a matching id wins, and the scan ends with null when none matches.
         Iterator iterator = MediationType.getEntries().iterator();
         Object found;
         do {
            if (!iterator.hasNext()) {
               found = null;
               break;
            }

            found = iterator.next();
         } while (((MediationType)found).id != intValue);

         MediationType type = (MediationType)found;
         if (type != null) {
            return new LoadItem(type, value);
         }

         return null;
      }

      return null;
   }

   /**
    * Drops the weight key so only the group's items reach the result.
    */
   static final List<LoadItem> itemsOf(Map.Entry<Integer, List<LoadItem>> entry) {
      return entry.getValue();
   }
}
