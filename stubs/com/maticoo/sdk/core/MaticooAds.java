package com.maticoo.sdk.core;

/** Stand-in for Maticoo (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class MaticooAds {
    public static String getSDKVersion() {
        return "standin";
    }
}
