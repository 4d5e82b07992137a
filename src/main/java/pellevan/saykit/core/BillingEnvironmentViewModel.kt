/*
 * Shows one radio row for the config's environment, then one each for prod and sandbox. The row
 * whose value matches saypayEnvOverride is checked, and a null override checks the config row.
 */
package pellevan.saykit.core

import androidx.lifecycle.SavedStateHandle

/** The web shop's environment: the config's, or one chosen here (RemoteConfig.saypayEnvOverride). */
class BillingEnvironmentViewModel(handle: SavedStateHandle) : BaseViewModel(handle) {
    init {
        show()
    }

    private fun show() {
        val chosen = RemoteConfig.saypayEnvOverride.value
        rows.value = listOf(Titled(CONFIG, "From config (${RemoteConfig.current.runtime.saypay_env})", chosen == null)) +
            ENVIRONMENTS.map { Titled(it, it, chosen == it) }
    }

    override fun onFlagChanged(flag: Titled, enabled: Boolean) {
        // enabled is ignored: any click sets the override to that row and redraws, so a click on
        // the checked row keeps it checked.
        RemoteConfig.saypayEnvOverride.value = if (flag.id == CONFIG) null else flag.id
        show()
    }

    companion object {
        const val `$stable` = 0
        const val CONFIG = "config"
        val ENVIRONMENTS = listOf("prod", "sandbox")
    }
}
