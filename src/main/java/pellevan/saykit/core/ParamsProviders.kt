package pellevan.saykit.core

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

/** The sources of the common request parameters (RequestParamsBuilder casts each to its class). */
interface ParamsProvider
interface MemoryProvider
interface ReferrerData
interface ConfigState
interface DeviceIdentity
interface IdfaProvider
interface SaykitInfo
interface PlayTime
interface SessionProvider
interface LanguageProvider
interface EdidProvider

class MemoryProviderImpl(@JvmField val platform: AppContainer.Platform) : MemoryProvider

/** The device's RAM; [RamInfo.total] in bytes. */
class RamInfoProvider(private val context: Context) {
    class RamInfo(val total: Long)

    val info: RamInfo
        get() = ActivityManager.MemoryInfo().let {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
            RamInfo(it.totalMem)
        }
}

/** The install referrer, once read (ReferrerSource). */
class ReferrerDataImpl : ReferrerData {
    @JvmField @Volatile var installReferrer: String? = null
}

class DeviceIdentityImpl(context: Context) : DeviceIdentity {
    @SuppressLint("HardwareIds")
    @JvmField val deviceId: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}

/** The advertising id, once read; null while unknown or when ad tracking is limited. */
class IdfaProviderImpl : IdfaProvider {
    @JvmField @Volatile var idfa: String? = null

    /** Reads the id from Google Play services (blocking); without them it stays null. */
    fun load(context: Context) {
        idfa = runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context) }.getOrNull()
            ?.takeUnless { it.isLimitAdTrackingEnabled }?.id
    }
}

class EdidProviderImpl : EdidProvider {
    @JvmField @Volatile var edid: String? = null
}

class LanguageProviderImpl : LanguageProvider {
    class State {
        @JvmField val language = MutableStateFlow<String?>(Locale.getDefault().language)
    }

    @JvmField val state = State()
}
