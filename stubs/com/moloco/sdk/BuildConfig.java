package com.moloco.sdk;

/** Stand-in for Moloco's BuildConfig (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class BuildConfig {
    public static final String SDK_VERSION_NAME = "standin";
}
