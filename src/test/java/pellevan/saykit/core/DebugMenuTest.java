/*
 * Drives the debug menu activity's screens under Robolectric through static helpers that other
 * tests reuse. open shows an item and finds its fragment by the item's name, and title reads the
 * toolbar. row lays out the list and finds a row by its title text, and click taps a row and
 * reports its radio state. The tests check that the ads screen toggles the program's ad settings
 * and clears debug ads. They also check that the cookies, billing environment and general info
 * screens list their rows and act on clicks.
 */
package pellevan.saykit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import pellevan.saykit.R;
import pellevan.saykit.SayKitStart;
import pellevan.saykit.feature.debug.DebugMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {
    /** Opens an item through DebugMenuHost and returns its screen once shown. */
    static BaseFragment open(DebugMenuActivity menu, DebugMenuItem item) {
        DebugMenuHost.showMenu(menu, item);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is tagged with the item's enum name; the idle above lets the transaction
        // commit before the lookup.
        return (BaseFragment) menu.getSupportFragmentManager().findFragmentByTag(item.name());
    }

    static String title(Fragment screen) {
        return ((android.widget.Toolbar) screen.requireView().findViewById(R.id.sk_debug_toolbar)).getTitle().toString();
    }

    /** The row showing this text, laid out; null when there is none. */
    static View row(View screen, String text) {
        RecyclerView list = screen.findViewById(R.id.sk_debug_list);
        // The list has no children until it is measured and laid out. It is forced to 1080 by 4000
        // px, and only rows that fit in that height can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // getChildCount counts laid-out child views, not adapter items.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.sk_debug_title);
            if (title != null && title.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Clicks the row showing this text, and returns its radio state after the click, or null. */
    static Boolean click(View screen, String text) {
        // If no laid-out row shows this text, row returns null and this throws a
        // NullPointerException.
        row(screen, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again after the click so the radio is read from the views as they are now; a
        // row that has gone gives null.
        View row = row(screen, text);
        View radio = row == null ? null : row.findViewById(R.id.sk_debug_radio);
        // Boolean rather than boolean so a row without a visible radio can report null, which the
        // tests assert for action and info rows.
        return radio != null && radio.getVisibility() == View.VISIBLE ? ((android.widget.RadioButton) radio).isChecked() : null;
    }

    @Test
    public void theAdsScreenSwitchesTheAdsOfTheRunningProgramAndClearsTheDebugAds() {
        AppContainer container = SayKitStart.start(Robolectric.buildActivity(Activity.class).setup().get());
        DebugPreferences preferences = container.debugPreferences.getValue();
        DebugMenuActivity menu = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();

        BaseFragment ads = open(menu, DebugMenuItem.ADS);
        assertEquals("Ads", title(ads));
        // Clicking each ad type leaves its radio off, and the preferences' state agrees; a second
        // Banner click turns it back on.
        assertEquals(false, click(ads.requireView(), "Interstitial"));
        assertEquals(false, click(ads.requireView(), "Rewarded"));
        assertEquals(false, click(ads.requireView(), "Banner"));
        AdDebugSettings settings = preferences.state().getValue();
        assertFalse(settings.isInterstitialEnabled || settings.isRewardedEnabled || settings.isBannerEnabled);
        assertEquals(true, click(ads.requireView(), "Banner"));
        assertTrue(preferences.state().getValue().isBannerEnabled);

        // Debug ads are seeded so the clear row has something to remove; that row has no radio,
        // hence null.
        preferences.getDebugAds().setValue("[{}]");
        assertNull(click(ads.requireView(), "Clear debug ads"));
        assertNull(preferences.getDebugAds().getValue());

        // This row opens another screen, tagged with its own item name, rather than toggling
        // anything.
        click(ads.requireView(), "Shown ads");
        Fragment shown = menu.getSupportFragmentManager().findFragmentByTag(DebugMenuItem.SHOWN_ADS.name());
        assertEquals("Shown ads", title(shown));
    }

    @Test
    public void theCookiesBillingAndGeneralInfoScreensShowTheirRowsAndAct() {
        SayKitStart.start(Robolectric.buildActivity(Activity.class).setup().get());
        DebugMenuActivity menu = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
        // The cookie is set first so the cookies screen lists it as a row with no radio.
        CookieManager.getInstance().setCookie("https://portal.example", "session=abc");

        BaseFragment cookies = open(menu, DebugMenuItem.COOKIES);
        assertEquals("Cookies", title(cookies));
        assertNull(click(cookies.requireView(), "session=abc"));
        click(cookies.requireView(), "Clear cookies");
        // After clearing, the cookie's row is gone from the list and from CookieManager.
        assertNull(row(cookies.requireView(), "session=abc"));
        assertNull(CookieManager.getInstance().getCookie("https://portal.example"));

        BaseFragment billing = open(menu, DebugMenuItem.BILLING_ENVIRONMENT);
        assertEquals("Billing environment", title(billing));
        assertEquals(true, click(billing.requireView(), "sandbox"));
        // Picking a billing row writes the override on the shared RemoteConfig, and the "From
        // config (null)" row sets it back to null.
        assertEquals("sandbox", RemoteConfig.INSTANCE.getSaypayEnvOverride().getValue());
        assertEquals(true, click(billing.requireView(), "From config (null)"));
        assertNull(RemoteConfig.INSTANCE.getSaypayEnvOverride().getValue());

        BaseFragment info = open(menu, DebugMenuItem.GENERAL_INFO);
        assertEquals("General info", title(info));
        // Info rows carry text only, so click returns null for them.
        assertNull(click(info.requireView(), "package: " + menu.getPackageName()));
        assertNull(click(info.requireView(), "consent: false"));
    }
}
