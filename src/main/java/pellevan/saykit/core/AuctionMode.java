package pellevan.saykit.core;

import kotlin.enums.EnumEntriesKt;

/**
 * Each mode carries a short code in wireName that differs from the constant's own name.
 */
public enum AuctionMode {
    HigherCpm("cpm"),
    AdjustedCpm("calc"),
    LiveReplace("live"),
    LiveAdjustedCpm("live_calc"),
    NoFill("no_fill"),
    FeatureDisabled("off"),
    TimesLimitReached("off_count");

    public final String wireName;

    static {
        // The entries list built here is discarded.
        EnumEntriesKt.enumEntries(new AuctionMode[]{HigherCpm, AdjustedCpm, LiveReplace, LiveAdjustedCpm, NoFill,
                FeatureDisabled, TimesLimitReached});
    }

    AuctionMode(String wireName) {
        this.wireName = wireName;
    }
}
