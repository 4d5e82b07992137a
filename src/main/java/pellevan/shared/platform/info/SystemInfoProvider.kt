package pellevan.shared.platform.info

import android.os.Build

/** Describes the device and operating system the app runs on. */
interface SystemInfoProvider {
    val deviceName: String
    val os: String
}

/** [SystemInfoProvider] read from [Build], e.g. deviceName "Google Pixel 8" and os "Android 14". */
class AndroidSystemInfoProvider : SystemInfoProvider {
    override val deviceName: String by lazy {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        // Many models already start with the manufacturer, e.g. "Google Pixel 8".
        if (manufacturer.isEmpty() || model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model"
    }

    override val os: String by lazy { "Android ${Build.VERSION.RELEASE ?: Build.VERSION.SDK_INT}" }
}
