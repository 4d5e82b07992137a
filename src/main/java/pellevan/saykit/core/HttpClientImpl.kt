package pellevan.saykit.core

import java.io.IOException
import kotlin.time.Duration
import kotlin.time.toJavaDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import okio.BufferedSource

/**
 * The program's HTTP client. With the system property [SERVER_PROPERTY] set to a base URL (e.g.
 * "http://127.0.0.1:8080", the server stand-in), calls to the program's hosts go there instead.
 */
class HttpClientImpl {
    private val client = OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
        val request = chain.request()
        val server = System.getProperty(SERVER_PROPERTY)?.toHttpUrl()
        if (server == null || request.url.host !in HOSTS) chain.proceed(request)
        else chain.proceed(request.newBuilder()
            .url(request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()).build())
    }).build()

    /** A GET; [params], when given, goes as the "params" query parameter. */
    suspend fun get(url: HttpUrl, timeout: Duration, params: String?): BufferedSource {
        val target = if (params == null) url else url.newBuilder().addQueryParameter("params", params).build()
        return execute(Request.Builder().url(target).build(), timeout)
    }

    /** Runs the call on the IO dispatcher and returns the whole reply body; a non-2xx reply throws. */
    suspend fun execute(request: Request, timeout: Duration): BufferedSource = withContext(Dispatchers.IO) {
        client.newBuilder().callTimeout(timeout.toJavaDuration()).build().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} ${request.url.encodedPath}")
            Buffer().apply { writeAll(response.body.source()) }
        }
    }

    companion object {
        const val SERVER_PROPERTY = "saykit.server"
        val HOSTS = setOf("api.backend.example", "portal.example", "studio.example")
    }
}
