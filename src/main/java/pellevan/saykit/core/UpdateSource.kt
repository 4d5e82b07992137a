package pellevan.saykit.core

/** Where the app's update is: the key a skip is kept under, and the package the store opens. */
class UpdateSource(@JvmField val container: AppContainer) {
    fun lookup(packageName: String) = UpdateKey("sk_app_update_skip_$packageName", packageName)
}

class UpdateKey(@JvmField val skipKey: String, @JvmField val launchKey: String)
