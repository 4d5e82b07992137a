package sg.bigo.ads;

/** Stand-in for Bigo Ads (not served by Maven Central): its SDK version, which SdkVersionProvider reports. */
public final class BigoAdSdk {
    public static String getSDKVersionName() {
        return "standin";
    }
}
