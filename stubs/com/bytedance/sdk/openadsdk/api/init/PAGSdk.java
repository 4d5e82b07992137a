package com.bytedance.sdk.openadsdk.api.init;

/** Stand-in for Pangle's PAGSdk (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class PAGSdk {
    public static String getSDKVersion() {
        return "standin";
    }
}
