/*
 * Backs the offerwall page. Construction reads placement and no_ads from the saved state, builds
 * the portal URL from the app, device and locale providers, starts state as OfferwallLoading with
 * that URL, and tracks an opened event. A load error while still loading switches state to
 * ErrorState and tracks it. close stores a request id and offers a CloseRequest on closeRequests.
 * onCleared then tracks the closed event with that id, marks the manager as not showing and
 * notifies the offerwall tracker in the background.
 */
package pellevan.saykit.core

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import pellevan.shared.util.asString
import pellevan.shared.util.emptyString

@Suppress("UNCHECKED_CAST")
internal class OfferwallViewModel(
    idfaProvider: IdfaProvider,
    appKeyProvider: AppKeyProvider,
    versionProvider: VersionProvider,
    countryProvider: CountryProvider,
    deviceIdProvider: DeviceIdProvider,
    analytics: Analytics,
    languageProvider: LanguageProvider,
    logger: Logger,
    offerwall: OfferwallHolder,
    saykitProvider: SaykitProvider,
    packageLookup: PackageLookup,
    storeHelper: StoreHelper,
    settings: SettingsSource,
    errorReporter: CrashReporter,
    handle: SavedStateHandle,
) : ViewModel() {
    private val analytics: Analytics = analytics
    @JvmField
    val logger: Logger = logger
    private val offerwall: OfferwallHolder = offerwall
    private val packageLookup: PackageLookup = packageLookup
    private val storeHelper: StoreHelper = storeHelper
    private val settings: SettingsSource = settings
    /**
     * Only close sets this. The error and closed events both carry it, so it stays null unless
     * close ran first.
     */
    private var requestId: String? = null
    /**
     * Channel() is a rendezvous channel: trySend in close fails instead of suspending when no
     * receiver is waiting.
     */
    internal val closeRequests: Channel<Any> = Channel()
    val url: String
    @JvmField
    val state: MutableStateFlow<Any>

    init {
        // A missing placement is reported to the crash reporter, not thrown. The page still opens,
        // with emptyString as the placement.
        val placement: String? = handle.get<String>("placement").let { placement ->
            if (placement == null) {
                val e = IllegalArgumentException("Placement is missing for offerwall page")
                errorReporter.report(e)
            }

            placement ?: emptyString
        }

        // no_ads defaults to false when it is absent from the saved state.
        val noAds: Boolean = handle.get<Boolean>("no_ads") ?: false

        logger.debug("[OfferwallViewModel] placement=" + placement + ", noAds=" + noAds)

        // idfaProvider and languageProvider must be their Impl classes, because both are cast to
        // read their values. Parameters appear in the order they are added here.
        url = HttpUrl.Builder()
            .scheme("https")
            .host("portal.example")
            .addQueryParameter("appkey", appKeyProvider.appKey)
            .addQueryParameter("device_id", deviceIdProvider.deviceId)
            .addQueryParameter("idfa", (idfaProvider as IdfaProviderImpl).idfa)
            .addQueryParameter("lng", (languageProvider as LanguageProviderImpl).state.language.value)
            .addQueryParameter("offerwall", 1.asString)
            .addQueryParameter("placement", placement)
            .addQueryParameter("saykit", saykitProvider.saykit.asString)
            .addQueryParameter("version", versionProvider.version())
            .also { httpUrlBuilder ->
                val country = countryProvider.country()
                // country is added only when one is known, and no_ads only as 1 when it is true,
                // so either may be missing from the URL.
                if (country != null) {
                    httpUrlBuilder.addQueryParameter("country", country)
                }
            }
            .also { httpUrlBuilder ->
                if (noAds) {
                    httpUrlBuilder.addQueryParameter("no_ads", 1.asString)
                }
            }
            .build()
            .toString()

        // onLoadError acts only while the state is still this initial OfferwallLoading.
        this.state = MutableStateFlow<Any>(OfferwallLoading(url))

        val payload: JsonObject = JsonObject().apply {
            addProperty("no_ads", noAds)
            // placement can no longer be null here, since a missing one was replaced above, so
            // this property is always added.
            placement?.let { s ->
                addProperty("placement", s)
            }
        }

        // The opened event passes a null request id, because close has not run yet.
        analytics.track(
            type = "sk_ofw_opened",
            subtype = settings.runtime.sk_ofw_type,
            instance = 0,
            json = payload.toString(),
            requestId = null,
        )
    }

    suspend fun openStore(packageName: String?): Unit {
        logger.debug("[OfferwallViewModel][openStore] packageName=" + packageName)

        // A null packageName does nothing. Otherwise the lookup supplies both the package to
        // launch and the store URL used as the fallback.
        if (packageName != null) {
            val storeInfo: StoreInfo = packageLookup.lookup(packageName)
            // storeHelper must be a StoreHelperImpl for this cast to succeed.
            val helper = storeHelper as StoreHelperImpl
            // The store page is opened only when the app itself could not be launched
            if (helper.app.appLauncher().launch(storeInfo.packageName)) {
                return
            }
            helper.app.storeOpener().open(storeInfo.storeUrl)
        }
    }

    fun onLoadError(message: String?): Unit {
        if (state.value is OfferwallLoading) {
            logger.debug("[OfferwallViewModel][loadError] message=" + message)

            analytics.track(
                type = "sk_ofw_error",
                subtype = settings.runtime.sk_ofw_type,
                instance = 0,
                json = message,
                requestId = requestId,
            )

            // Once the state leaves OfferwallLoading, later calls do nothing, so only the first
            // error is tracked.
            state.value = ErrorState()
        }
    }

    /**
     * The closed event uses whichever request id close stored last, or null if close never ran.
     */
    override fun onCleared(): Unit {
        logger.debug("[OfferwallViewModel][onCleared]")

        analytics.track(
            type = "sk_ofw_closed",
            subtype = settings.runtime.sk_ofw_type,
            instance = 0,
            requestId = requestId,
        )

        // offerwall must be an OfferwallManager for this cast to succeed.
        val manager = offerwall as OfferwallManager
        manager.app.logger().debug("[OfferwallManager][close]")
        val tracker = manager.app.offerwallTracker()
        // onClosed is only launched here, so it may run after isShowing is cleared below.
        tracker.app.backgroundScope().launch {
            tracker.onClosed()
        }
        manager.isShowing = false
    }

    fun close(requestId: String?): Unit {
        // Each call overwrites any id stored by an earlier call.
        this.requestId = requestId

        logger.debug("[OfferwallViewModel][close] requestId=" + requestId)

        closeRequests.trySend(CloseRequest())
    }
}
