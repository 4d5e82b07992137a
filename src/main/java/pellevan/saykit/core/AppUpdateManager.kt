package pellevan.saykit.core

/** The app update: shows its popup, and each click on its button opens the store (AppUpdateClickCollector). */
class AppUpdateManager(@JvmField val component: AppContainer) {
    suspend fun show(title: String, description: String, button: String) {
        AppUpdatePopup(component).show(title, description, button).collect(AppUpdateClickCollector(this))
    }
}
