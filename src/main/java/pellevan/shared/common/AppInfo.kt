package pellevan.shared.common

import android.content.Context
import android.content.pm.PackageManager

/** Identity of the host app: its package name and installed version. */
interface AppInfo {
    val packageName: String
    val version: Version

    /** Installed app version; [name] is null when the package declares none. */
    data class Version(val name: String?)
}

/** [AppInfo] read from the [Context]'s package and [PackageManager]. */
class AndroidAppInfo(context: Context) : AppInfo {
    private val appContext: Context = context.applicationContext ?: context

    override val packageName: String = appContext.packageName

    override val version: AppInfo.Version by lazy { AppInfo.Version(readVersionName()) }

    @Suppress("DEPRECATION")
    private fun readVersionName(): String? = try {
        appContext.packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
