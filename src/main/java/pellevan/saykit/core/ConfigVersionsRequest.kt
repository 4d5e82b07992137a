package pellevan.saykit.core

import kotlin.time.Duration.Companion.seconds
import okhttp3.HttpUrl
import okhttp3.Request

/** GETs the config versions; the reply body as text. */
class ConfigVersionsRequest(private val api: DebugConfigApi, private val url: HttpUrl) {
    suspend fun run(): String = api.di.http().execute(Request.Builder().url(url).build(), 30.seconds).readUtf8()
}
