package com.unity3d.ads;

/** Stand-in for Unity Ads (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class UnityAds {
    public static String getVersion() {
        return "standin";
    }
}
