package com.ogury.sdk;

/** Stand-in for Ogury (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class Ogury {
    public static String getSdkVersion() {
        return "standin";
    }
}
