package com.amazon.aps.ads;

/** Stand-in for Amazon Publisher Services' Aps (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class Aps {
    public static String getSdkVersion() {
        return "aps-android-standin";
    }
}
