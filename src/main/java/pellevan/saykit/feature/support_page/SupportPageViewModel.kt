package pellevan.saykit.feature.support_page

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/** The support page's address for the request the page was opened with. */
class SupportPageViewModel(handle: SavedStateHandle) : ViewModel() {
    val requestId: String = handle["ARG_REQUEST_ID"] ?: ""

    val url: String = Uri.parse("https://studio.example/support").buildUpon()
        .appendQueryParameter("request_id", requestId)
        .apply { handle.get<String>("ARG_EXTRA")?.let { appendQueryParameter("extra", it) } }
        .build().toString()
}
