/*
 * Builds the general info screen as a list of labelled rows for the app, the device and the
 * session, then appends an SDKs group once the SDK versions have been collected. Several values
 * are read through casts to concrete classes, such as SayKitVersionHolder, DeviceIdentityImpl,
 * IdfaProviderImpl, SessionTracker, SessionStopwatch and ConsentStorageImpl. The injected
 * instances must therefore be those types, or construction fails with ClassCastException. The
 * first list is complete when init returns, and the SDK rows arrive later from viewModelScope.
 */
package pellevan.saykit.core

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.platform.info.SystemInfoProvider

/** The general info screen: the app, the device and the session as the program knows them. */
class MainViewModel(
    val application: Application,
    val clock: Clock,
    val userSegmentProvider: UserSegmentProvider,
    val consentProvider: ConsentProvider,
    val saykitInfo: SaykitInfo,
    val countryProvider: CountryProvider,
    val playTime: PlayTime,
    val playTimeStore: PlayTimeStore,
    val sessionProvider: SessionProvider,
    val attributionProvider: AttributionProvider,
    val eventCounter: EventCounter,
    val idfaProvider: IdfaProvider,
    val configProvider: ConfigProvider,
    val debugFlags: DebugFlags,
    val deviceIdentity: DeviceIdentity,
    val systemInfoProvider: SystemInfoProvider,
    val revenueTracker: RevenueTracker,
    val currentDateTime: CurrentDateTime,
    val sessionCounter: SessionCounter,
    val debugLogStore: DebugLogStore,
    handle: SavedStateHandle,
) : BaseViewModel(handle) {
    init {
        // String templates print a null value as text, so row("country", null) shows "country:
        // null". The id doubles as the row's key and its label.
        fun row(id: String, value: Any?) = Titled(id, "$id: $value")
        // Assigning the whole list replaces any earlier rows, and the groups keep the order App,
        // Device, Session.
        rows.value = listOf(
            GroupTitle("App"),
            row("package", application.packageName),
            row("saykit", (saykitInfo as SayKitVersionHolder).version),
            GroupTitle("Device"),
            row("device", systemInfoProvider.deviceName),
            row("os", systemInfoProvider.os),
            row("device id", (deviceIdentity as DeviceIdentityImpl).deviceId),
            row("idfa", (idfaProvider as IdfaProviderImpl).idfa),
            row("country", countryProvider.country()),
            row("time", currentDateTime.valueWithTimezone),
            GroupTitle("Session"),
            row("session", (sessionProvider as SessionTracker).refreshSessionId()),
            row("play time", (playTime as SessionStopwatch).elapsed),
            row("consent", (consentProvider as ConsentStorageImpl).consented),
        )
        // The SDKs' versions follow once collected; Adjust hands its version over on the main thread.
        viewModelScope.launch {
            // collectSdkVersions suspends, so this runs after init has returned, and the cast
            // requires the provider to be an SdkVersionProvider.
            val versions = (ServiceLocator.sdkVersions.value as SdkVersionProvider).collectSdkVersions()
            // The += builds a new list and reassigns it, which makes observers see a fresh value.
            // Each (sdk, version) pair becomes one row under the SDKs heading, and the heading is
            // added even when no versions come back.
            rows.value += listOf(GroupTitle("SDKs")) + versions.map { (sdk, version) -> row(sdk, version) }
        }
    }

    companion object {
        const val `$stable` = 0
    }
}
