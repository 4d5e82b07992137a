/*
 * Auction modes, each carrying a fixed short wireName string that stands for the constant as text.
 */
package pellevan.saykit.core;

public enum AuctionMode {
    HigherCpm("cpm"),
    AdjustedCpm("calc"),
    LiveReplace("live"),
    LiveAdjustedCpm("live_calc"),
    NoFill("no_fill"),
    FeatureDisabled("off"),
    TimesLimitReached("off_count");

    public final String wireName;

    AuctionMode(String wireName) {
        this.wireName = wireName;
    }
}
