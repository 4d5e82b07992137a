/*
 * Declares the thirteen sources the common request parameters are read from. Ten of them are
 * marker interfaces with no members, so a reader reaches their data only by casting to the
 * implementing class.
 */
package pellevan.saykit.core

import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.platform.info.SystemInfoProvider

/** What the common request parameters are read from (AppContainer). */
interface ParamsDependencies {
    val memoryProvider: MemoryProvider
    val referrerData: ReferrerData
    val appInfo: AppInfo
    val currentDateTime: CurrentDateTime
    /**
     * appInfo, currentDateTime and systemInfoProvider come from shared modules rather than from
     * the marker interfaces.
     */
    val systemInfoProvider: SystemInfoProvider
    val configState: ConfigState
    val deviceIdentity: DeviceIdentity
    val idfaProvider: IdfaProvider
    val saykitInfo: SaykitInfo
    val playTime: PlayTime
    val sessionProvider: SessionProvider
    val languageProvider: LanguageProvider
    val edidProvider: EdidProvider
}
