/*
 * A class here, whereas the SDK's RewardItem is an interface.
 */
package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' reward (see com.google.android.gms.ads.MobileAds). */
public final class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
