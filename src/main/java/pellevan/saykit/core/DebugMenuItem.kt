/*
 * Lists the debug menu's entries, each a title string resource with a constructor of its screen's
 * fragment; CONFIG_VERSIONS is the only one that also passes an argument type.
 */
package pellevan.saykit.core

import androidx.fragment.app.Fragment
import pellevan.saykit.R

/** The debug menu's items: each opens its screen, given its arguments. */
enum class DebugMenuItem(val title: Int, val screen: () -> Fragment, val type: String? = null) {
    /**
     * DebugMenuViewModel maps the entries in declaration order, so this order sets the order of
     * the menu's rows.
     */
    ADS(R.string.sk_debug_screen_ads, ::DebugAdsFragment),
    SHOWN_ADS(R.string.sk_debug_ads_shown_ads, ::ShownAdsDebugFragment),
    COOKIES(R.string.sk_debug_screen_cookies, ::CookiesDebugFragment),
    BILLING_ENVIRONMENT(R.string.sk_debug_screen_billing_environment, ::BillingEnvironmentDebugFragment),
    GENERAL_INFO(R.string.sk_debug_screen_general_info, ::GeneralInfoDebugFragment),
    CONFIG_VERSIONS(R.string.sk_debug_screen_config_versions, ::ArgTypeFragment, ArgTypeViewModel.CONFIG_VERSIONS),
}

typealias ScreenId = DebugMenuItem
