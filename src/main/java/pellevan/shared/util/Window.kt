/*
 * Two Window extensions that prepare a window for edge-to-edge fullscreen. One lets content extend
 * into the display cutout, and the other hides the system bars. Each picks between the current API
 * and an older fallback by checking Build.VERSION.SDK_INT.
 */
package pellevan.shared.util

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

/** Lets the window draw into the display cutout area (API 28+; no-op before). */
fun Window.alwaysShowCutout() {
    // layoutInDisplayCutoutMode exists only from API 28, so older devices keep their default
    // layout.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
    // ALWAYS (API 30+) extends into cutouts on every edge. Between API 28 and 29 only SHORT_EDGES
    // is available.
    val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    } else {
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    // Assigning attributes back is what makes the window apply the changed mode.
    attributes = attributes.apply { layoutInDisplayCutoutMode = mode }
}

/** Hides the status and navigation bars; a swipe shows them transiently. */
fun Window.fullscreenSystemUi() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Lets content lay out behind the bars that are hidden next.
        setDecorFitsSystemWindows(false)
        insetsController?.apply {
            hide(WindowInsets.Type.systemBars())
            systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        // Before API 30, the LAYOUT flags keep the layout stable behind the bars, and
        // IMMERSIVE_STICKY matches the swipe-to-reveal behaviour of the branch above.
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
