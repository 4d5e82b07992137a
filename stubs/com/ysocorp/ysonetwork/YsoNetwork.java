package com.ysocorp.ysonetwork;

/** Stand-in for YSO Network (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class YsoNetwork {
    public static String getSdkVersion() {
        return "standin";
    }
}
