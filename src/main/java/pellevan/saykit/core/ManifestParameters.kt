package pellevan.saykit.core

import android.content.Context
import android.content.pm.PackageManager

/** The program's values in the app manifest's meta-data. */
class ManifestParameters(private val context: Context) {
    /** The SDK version ("saykit_version"), or null when the manifest has none. */
    val sayKitVersion: Number?
        get() = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("saykit_version") as? Number
}
