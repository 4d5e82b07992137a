package pellevan.saykit.core

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * [url] pointed at the server stand-in when the saykit.server setting names one: for web views,
 * which don't go through HttpClientImpl.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty(HttpClientImpl.SERVER_PROPERTY)?.toHttpUrl() ?: return url
    val target = url.toHttpUrl()
    if (target.host !in HttpClientImpl.HOSTS) return url
    return target.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build().toString()
}
