package com.mbridge.msdk.out;

/** Stand-in for Mintegral's MBConfiguration (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class MBConfiguration {
    public static final String SDK_VERSION = "MAL_standin";
}
