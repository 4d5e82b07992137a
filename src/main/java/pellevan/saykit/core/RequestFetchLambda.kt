/*
 * Sends one HTTP request to url, a GET when hasBody is false and a POST otherwise, each with a
 * 5-second limit passed to the client. It then hands the response source to ResponseParser.
 */
package pellevan.saykit.core

import kotlin.time.Duration.Companion.seconds
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSource

internal class RequestFetchLambda(
    private val hasBody: Boolean,
    private val config: RequestConfig,
    private val services: ServiceProvider,
    private val url: HttpUrl
) {
    suspend fun run(): Any? =
        ResponseParser.parse(execute())

    private suspend fun execute(): BufferedSource =
        if (!hasBody)
            /**
             * The GET path passes the params body to the client uncompressed.
             */
            services.provider.httpClient().get(url, 5.seconds, config.params.body)
        else {
            // The POST body is compressed before it is sent; a null body posts RequestBody.EMPTY.
            val body = config.params.body?.let { services.provider.compressor().compress(it) }
            val client = services.provider.httpClient()
            val mediaType = "application/json".toMediaType()
            val requestBody = body?.toRequestBody(mediaType) ?: RequestBody.EMPTY
            client.execute(Request.Builder().url(url).post(requestBody).build(), 5.seconds)
        }
}
