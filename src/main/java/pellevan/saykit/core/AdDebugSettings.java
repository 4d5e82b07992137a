/*
 * Holds four fixed ad debug switches as an immutable value object, and builds its equality, hash
 * and readable string from those same four flags.
 */
package pellevan.saykit.core;

public final class AdDebugSettings {
    public final boolean shouldIgnoreAdSkip;
    public final boolean isInterstitialEnabled;
    public final boolean isRewardedEnabled;
    public final boolean isBannerEnabled;

    /**
     * With no arguments, ad skipping stays in force and every ad format is turned on.
     */
    public AdDebugSettings() {
        this(false, true, true, true);
    }

    public AdDebugSettings(boolean shouldIgnoreAdSkip, boolean isInterstitialEnabled, boolean isRewardedEnabled, boolean isBannerEnabled) {
        this.shouldIgnoreAdSkip = shouldIgnoreAdSkip;
        this.isInterstitialEnabled = isInterstitialEnabled;
        this.isRewardedEnabled = isRewardedEnabled;
        this.isBannerEnabled = isBannerEnabled;
    }

    /**
     * Fields are compared in declaration order and the first mismatch returns false; anything that
     * is not an AdDebugSettings, null included, is unequal.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AdDebugSettings)) {
            return false;
        } else {
            AdDebugSettings settings = (AdDebugSettings) other;
            if (this.shouldIgnoreAdSkip != settings.shouldIgnoreAdSkip) {
                return false;
            } else if (this.isInterstitialEnabled != settings.isInterstitialEnabled) {
                return false;
            } else if (this.isRewardedEnabled != settings.isRewardedEnabled) {
                return false;
            } else {
                return this.isBannerEnabled == settings.isBannerEnabled;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Seeds with the skip flag's hash times 31, folds in the next two flags through
        // HashUtil.combine, then adds the banner flag's hash, so settings that are equal under
        // equals feed identical values into each step.
        int result = Boolean.hashCode(this.shouldIgnoreAdSkip) * 31;
        result = HashUtil.combine(this.isInterstitialEnabled, result, 31);
        result = HashUtil.combine(this.isRewardedEnabled, result, 31);
        return Boolean.hashCode(this.isBannerEnabled) + result;
    }

    @Override
    public final String toString() {
        return "AdDebug(shouldIgnoreAdSkip=" + this.shouldIgnoreAdSkip + ", isInterstitialEnabled=" + this.isInterstitialEnabled + ", isRewardedEnabled=" + this.isRewardedEnabled + ", isBannerEnabled=" + this.isBannerEnabled + ")";
    }
}
