package io.bidmachine;

/** Stand-in for BidMachine (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class BidMachine {
    public static final String VERSION = "standin";
}
