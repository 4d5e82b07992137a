package com.smaato.sdk.core;

/** Stand-in for Smaato (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class SmaatoSdk {
    public static String getVersion() {
        return "standin";
    }
}
