package pellevan.saykit.core

import android.webkit.CookieManager
import androidx.lifecycle.SavedStateHandle

/** The cookies the web pages keep for the web-shop host, and an action that clears them. */
class CookiesDebugViewModel(handle: SavedStateHandle) : BaseViewModel(handle) {
    init {
        show()
    }

    fun show() {
        val cookies = CookieManager.getInstance().getCookie("https://$HOST")?.split("; ").orEmpty()
        rows.value = listOf(Titled(HOST, HOST), GroupTitle("Cookies")) + cookies.map { Titled(it, it) } +
            Titled(CLEAR, "Clear cookies")
    }

    override fun onEvent(item: Titled) {
        if (item.id == CLEAR) CookieManager.getInstance().removeAllCookies { show() }
    }

    companion object {
        const val HOST = "portal.example"
        const val CLEAR = "cookies_clear"
    }
}
