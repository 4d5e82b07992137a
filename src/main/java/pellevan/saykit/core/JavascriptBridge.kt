/*
 * Forwards each page call straight to the callback passed in.
 */
package pellevan.saykit.core

import android.webkit.JavascriptInterface

/** The page's window.Android: Android.ready() and Android.postMessage(message). */
class JavascriptBridge(
    private val onReady: () -> Unit,
    private val onMessage: (String) -> Unit,
) {
    /**
     * Only methods with this annotation can be called from the page, and those calls arrive off
     * the main thread.
     */
    @JavascriptInterface
    fun ready() = onReady()

    @JavascriptInterface
    fun postMessage(message: String) = onMessage(message)
}
