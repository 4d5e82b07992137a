/*
 * Fetches the list of debug config versions from a backend endpoint. run logs the call and builds
 * an HTTPS URL from the app key, app version, device and advertising IDs, SDK version and locale
 * language. It performs the request on the IO dispatcher and parses the JSON body with Gson into
 * versions. Failures other than cancellation are wrapped in a Result and logged, then rethrown by
 * getOrThrow, so callers still receive the original exception.
 */
package pellevan.saykit.core

import java.util.concurrent.CancellationException
import kotlin.Result
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.shared.util.asString

class FetchConfigVersionsCoroutine(private val api: DebugConfigApi) {
    suspend fun run() = api.di.logger().log(
        TAG,
        "getConfigVersions",
        null
    ).let {
        try {
            val url = HttpUrl.Builder()
                .scheme("https")
                .host("api.backend.example")
                .addPathSegments("debug/configs")
                .addPathSegment(api.di.appKey.value)
                .addQueryParameter(
                    "version",
                    api.di.appInfo.version.name
                )
                .addQueryParameter("device_id", api.di.deviceIdProvider().deviceId)
                .addQueryParameter("idfa", api.di.advertisingIdProvider().idfa)
                .addQueryParameter("saykit", api.di.sdkInfo().version.asString)
                .addQueryParameter("lng", api.di.localeProvider().locale.language)
                .build()
            // ConfigVersionsRequest runs on the IO dispatcher rather than on the caller's
            // dispatcher.
            val response = withContext(api.di.dispatchers().io) {
                ConfigVersionsRequest(api, url).run()
            }
            api.di.logger().log(
                TAG,
                "getConfigVersions",
                "response=$response"
            )
            Result.success(
                api.di.gson().fromJson(response, ConfigVersionsResponse::class.java).versions()
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }.onSuccess { result ->
        api.di.logger().log(
            TAG,
            "getConfigVersions",
            "result=$result"
        )
    }.onFailure { throwable ->
        api.di.logger().log(
            TAG,
            "getConfigVersions",
            throwable = throwable
        )
    }.getOrThrow()

    companion object {
        const val TAG = "DebugConfigApi"
    }
}
