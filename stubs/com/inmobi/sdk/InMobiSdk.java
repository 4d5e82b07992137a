package com.inmobi.sdk;

/** Stand-in for InMobi (the served 7.2.7 fails bytecode verification under the tests): its SDK version, which SdkVersionProvider reports. */
public final class InMobiSdk {
    public static String getVersion() {
        return "standin";
    }
}
