/*
 * Gathers the version strings of the bundled analytics, mediation and ad network SDKs into one map
 * keyed by short names. Most values come from each SDK's static version call. Some are read from
 * static fields through StaticFieldReader, and Adjust's value is awaited through its callback. The
 * calls run one after another, so an exception from any of them ends the whole collection.
 */
package pellevan.saykit.core

import com.adjust.sdk.Adjust
import com.amazon.aps.ads.Aps
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.chartboost.sdk.Chartboost
import com.facebook.FacebookSdk
import com.facebook.ads.BuildConfig
import com.five_corp.ad.FiveAd
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.maticoo.sdk.core.MaticooAds
import com.mbridge.msdk.out.MBConfiguration
import com.ogury.sdk.Ogury
import com.smaato.sdk.core.SmaatoSdk
import com.unity3d.ads.UnityAds
import com.unity3d.mediation.LevelPlay
import com.ysocorp.ysonetwork.YsoNetwork
import io.bidmachine.BidMachine
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saypromo.SayPromo
import sg.bigo.ads.BigoAdSdk

@Suppress("DEPRECATION")
internal class SdkVersionProvider(
    private val appContainer: AppContainer
) : SdkVersionSource, SdkVersionHost by appContainer {

    suspend fun collectSdkVersions(): Map<String, String> {
        val versions = mutableMapOf<String, String>()

        // Suspends until Adjust invokes the callback, then resumes with the version string it
        // passes.
        versions["adjust"] = suspendCancellableCoroutine { continuation ->
            Adjust.getSdkVersion { continuation.resume(it) }
        }

        versions["admob"] = MobileAds.getVersion().toString()

        // Keeps the third dash-separated part, so a-b-1.0 gives 1.0; with fewer than two dashes
        // the index throws.
        versions["amazon"] = Aps.getSdkVersion().split("-")[2]

        versions["applovin"] = AppLovinSdk.VERSION

        versions["bidmachine"] = StaticFieldReader.readStaticString(BidMachine::class.java, "VERSION")

        versions["bigoads"] = BigoAdSdk.getSDKVersionName()

        versions["bytedance"] = PAGSdk.getSDKVersion()

        versions["chartboost"] = Chartboost.getSDKVersion()

        // This BuildConfig is the one imported from com.facebook.ads, kept apart from the
        // facebook_core entry below.
        versions["facebook"] = StaticFieldReader.readStaticString(BuildConfig::class.java, "VERSION_NAME")
        versions["facebook_core"] = FacebookSdk.getSdkVersion()

        versions["firebase_common"] = StaticFieldReader.readStaticString(com.google.firebase.BuildConfig::class.java, "VERSION_NAME")
        versions["firebase_messaging"] = StaticFieldReader.readStaticString(com.google.firebase.messaging.BuildConfig::class.java, "VERSION_NAME")

        versions["fyber"] = InneractiveAdManager.getVersion()

        versions["inmobi"] = InMobiSdk.getVersion()

        versions["ironsource"] = LevelPlay.getSdkVersion()

        versions["line"] = FiveAd.getSdkSemanticVersion()

        versions["maticoo"] = MaticooAds.getSDKVersion()

        // substringAfter returns the whole string when MAL_ is absent, so X_MAL_1.0 gives 1.0 and
        // 1.0 stays 1.0.
        versions["mintegral"] = StaticFieldReader.readStaticString(MBConfiguration::class.java, "SDK_VERSION").substringAfter("MAL_")

        versions["moloco"] = StaticFieldReader.readStaticString(com.moloco.sdk.BuildConfig::class.java, "SDK_VERSION_NAME")

        versions["ogury"] = Ogury.getSdkVersion()

        versions["saypromo"] = SayPromo.Version.getName()

        versions["smaato"] = SmaatoSdk.getVersion()

        versions["unity"] = UnityAds.getVersion()

        versions["vungle"] = StaticFieldReader.readStaticString(com.vungle.ads.BuildConfig::class.java, "VERSION_NAME")

        versions["yso"] = YsoNetwork.getSdkVersion()

        // mutableMapOf keeps insertion order, so the keys come out in the order they are set
        // above.
        return versions
    }
}
