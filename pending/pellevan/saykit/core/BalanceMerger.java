package pellevan.saykit.core;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class BalanceMerger {
    /**
     * Primary must be non-null; a null secondary, null value or null list counts as empty.
     */
    public static final MergedOutcome mergeResults(Outcome primary, Outcome secondary) {
        BalanceData primaryData = (BalanceData) primary.getValue();
        List primaryFirst;
        if (primaryData == null || (primaryFirst = primaryData.first) == null) {
            primaryFirst = CollectionsKt.emptyList();
        }
        BalanceData secondaryData;
        List secondaryFirst;
        if (secondary == null || (secondaryData = (BalanceData) secondary.getValue()) == null || (secondaryFirst = secondaryData.first) == null) {
            secondaryFirst = CollectionsKt.emptyList();
        }
        // Primary items come first: [a, b] plus [c] gives [a, b, c].
        List restList = CollectionsKt.plus(primaryFirst, secondaryFirst);
        BalanceData primaryData2 = (BalanceData) primary.getValue();
        List primarySecond;
        if (primaryData2 == null || (primarySecond = primaryData2.second) == null) {
            primarySecond = CollectionsKt.emptyList();
        }
        BalanceData secondaryData2;
        List secondarySecond;
        if (secondary == null || (secondaryData2 = (BalanceData) secondary.getValue()) == null || (secondarySecond = secondaryData2.second) == null) {
            secondarySecond = CollectionsKt.emptyList();
        }
        // The second lists merge the same way and stay separate from the first.
        List liveList = CollectionsKt.plus(primarySecond, secondarySecond);
        // The primary error wins; the secondary one is used only when there is none.
        ErrorInfo error = primary.getError();
        return new MergedOutcome(new BalanceData(restList, liveList), error == null ? secondary != null ? secondary.getError() : null : error);
    }
}
