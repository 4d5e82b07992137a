package com.five_corp.ad;

/** Stand-in for LINE's FiveAd (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class FiveAd {
    public static String getSdkSemanticVersion() {
        return "standin";
    }
}
