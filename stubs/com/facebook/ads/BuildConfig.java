package com.facebook.ads;

/** Stand-in for Meta Audience Network's BuildConfig (the served 5.8.0 has none) (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class BuildConfig {
    public static final String VERSION_NAME = "standin";
}
