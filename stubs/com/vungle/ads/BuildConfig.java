package com.vungle.ads;

/** Stand-in for Vungle's BuildConfig (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class BuildConfig {
    public static final String VERSION_NAME = "standin";
}
