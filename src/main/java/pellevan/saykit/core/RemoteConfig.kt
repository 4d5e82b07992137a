package pellevan.saykit.core

import com.google.gson.JsonElement
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.HttpUrl

/** The remote config: [current] holds the last one the server sent, or the defaults. */
object RemoteConfig : ConfigProvider {
    @JvmField
    @Volatile
    var current: SdkConfig = SdkConfig()

    /** The background sync InitialSyncJob starts: the referrer first, so that a first start's config request carries it. */
    suspend fun start() {
        val container = ServiceLocator.appContainer.value
        runCatching { container.referrerSource.read() }.onFailure { container.logger.log("ReferrerSource", "read", throwable = it) }
        load(container)
    }

    /** The SayPay environment chosen over the config's saypay_env (debug menu), or null. */
    val saypayEnvOverride = MutableStateFlow<String?>(null)

    /** Asks the server for the app's config with the common request parameters; a failure keeps [current]. */
    suspend fun load(container: AppContainer) {
        runCatching {
            val url = HttpUrl.Builder().scheme("https").host("api.backend.example")
                .addPathSegment("config").addPathSegment(container.appInfo.packageName).build()
            val params = RequestParamsBuilder(container).toJson(emptyMap<String, String>())
            val request = RequestConfig(RequestConfig.Params(params))
            val response = RequestFetchLambda(true, request, ServiceProvider(container), url).run() as JsonElement
            current = container.gson.value.fromJson(response, SdkConfig::class.java)
            container.logger.log("RemoteConfig", "load", "loaded")
        }.onFailure { container.logger.log("RemoteConfig", "load", throwable = it) }
    }
}
