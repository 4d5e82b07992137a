/*
 * Each item's effective score is its override value when present and its plain value otherwise.
 * Scaling by 100000 and rounding makes two scores equal when they agree to five decimals: 0.123454
 * and 0.123449 both become 12345.
 */
package pellevan.saykit.core;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.math.MathKt;

// Orders scored items by descending score, rounded to five decimals.
public final class ScoreComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        AdScore secondScore = ((ScoredAd) second).score;
        Double secondOverride = secondScore.getOverrideValue();
        Long rounded = MathKt.roundToLong((secondOverride != null ? secondOverride.doubleValue() : secondScore.getValue()) * 100000.0);
        AdScore firstScore = ((ScoredAd) first).score;
        Double firstOverride = firstScore.getOverrideValue();
        return ComparisonsKt.compareValues(rounded,
                MathKt.roundToLong((firstOverride != null ? firstOverride.doubleValue() : firstScore.getValue()) * 100000.0));
    }
}
