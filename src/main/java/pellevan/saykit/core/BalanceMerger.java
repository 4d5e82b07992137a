/*
 * Merges two purchase fetch results into one by joining their two lists, primary entries first,
 * and carrying one error forward.
 */
package pellevan.saykit.core;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class BalanceMerger {
    /**
     * primary must be non-null because its value is read directly; a null secondary, a null value
     * or a null list on either side counts as an empty list.
     */
    public static final PurchaseFetchResult mergeResults(PurchaseFetchResult primary, PurchaseFetchResult secondary) {
        PurchaseFetch primaryData = (PurchaseFetch) primary.getValue();
        List primaryFirst;
        if (primaryData == null || (primaryFirst = primaryData.first) == null) {
            primaryFirst = CollectionsKt.emptyList();
        }
        PurchaseFetch secondaryData;
        List secondaryFirst;
        if (secondary == null || (secondaryData = (PurchaseFetch) secondary.getValue()) == null || (secondaryFirst = secondaryData.first) == null) {
            secondaryFirst = CollectionsKt.emptyList();
        }
        // Order is kept: a primary first of [a, b] and a secondary first of [c] give [a, b, c].
        List restList = CollectionsKt.plus(primaryFirst, secondaryFirst);
        PurchaseFetch primaryData2 = (PurchaseFetch) primary.getValue();
        List primarySecond;
        if (primaryData2 == null || (primarySecond = primaryData2.second) == null) {
            primarySecond = CollectionsKt.emptyList();
        }
        PurchaseFetch secondaryData2;
        List secondarySecond;
        if (secondary == null || (secondaryData2 = (PurchaseFetch) secondary.getValue()) == null || (secondarySecond = secondaryData2.second) == null) {
            secondarySecond = CollectionsKt.emptyList();
        }
        // The second lists are joined the same way, so a null secondary leaves only the primary
        // entries.
        List liveList = CollectionsKt.plus(primarySecond, secondarySecond);
        // The primary error wins; the secondary one is used only when there is none.
        SayPayError error = primary.getError();
        return new PurchaseFetchResult(new PurchaseFetch(restList, liveList), error == null ? secondary != null ? secondary.getError() : null : error);
    }
}
