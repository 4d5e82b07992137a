/*
 * Gathers, from the app container, the values and services that the debug menu's server calls use;
 * ConfigVersionsRequest reaches the HTTP client through di.
 */
package pellevan.saykit.core

import java.util.Locale

/** The debug menu's calls to the program's server, and what they are made with ([di]). */
class DebugConfigApi(container: AppContainer) {
    @JvmField
    val di = Di(container)

    class Di(private val container: AppContainer) {
        val appKey = AppKey(container.appInfo.packageName)
        val appInfo = container.appInfo
        // The locale is read again on every access, so it follows changes to the default locale;
        // appKey is fixed once from the package name.
        val locale: Locale
            get() = Locale.getDefault()
        val io
            get() = container.dispatchers.ioDispatcher.value

        fun logger() = container.logger
        fun deviceIdProvider() = container.deviceIdentity
        fun advertisingIdProvider() = container.idfaProvider
        fun sdkInfo() = container.saykitInfo
        // The Di itself is returned, so its locale and io members serve as those providers.
        fun localeProvider() = this
        fun dispatchers() = this
        fun gson() = container.gson.value
        fun http() = container.httpClient()
    }
}
