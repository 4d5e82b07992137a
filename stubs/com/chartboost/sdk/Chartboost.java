package com.chartboost.sdk;

/** Stand-in for Chartboost (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class Chartboost {
    public static String getSDKVersion() {
        return "standin";
    }
}
