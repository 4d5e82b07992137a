package pellevan.saykit.core

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.IOException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** What AuthIdStore takes from the container. */
interface AppDependencies {
    fun dispatchers(): DispatcherProvider

    fun dataStore(): DataStore<Preferences>

    fun gson(): Gson
}

/** A store of the program's own settings. */
interface StoreDependencies

/** The server's answer to a link request. */
data class LinkResponse(@SerializedName("profile_id") val profileId: String?)

/**
 * The player's login profile: links this install's auth id with the game's external ids on the
 * server ([init]); [linkResult] holds the answer, [initFailed] tells of a failed link.
 */
class LoginProfileManager(private val container: AppContainer) {
    val tag = "LoginProfileManager"
    val authStorage: AuthIdStore get() = container.authIdStore
    val linkApi = LinkApi(container)
    val logger: Logger get() = container.logger
    val scope get() = container.scope
    val analytics get() = container.analytics
    val linkResult = MutableStateFlow<LinkResponse?>(null)
    val initFailed = MutableStateFlow(false)

    /** Makes sure this install has an auth id, then links it. */
    suspend fun init() {
        authStorage.refreshAuthId()
        LinkRequestLambda(this)()
    }
}

/** Reports a failed link as an sk_error event. */
internal class ReportLinkErrorLambda(private val owner: LoginProfileManager, private val message: String) {
    operator fun invoke() = owner.analytics.track("sk_error", details = message)
}

/** The server's link call: POST /login/link {auth_id, external_ids} -> {profile_id}. */
class LinkApi(private val container: AppContainer) {
    suspend fun requestLink(externalIds: Map<String, String>?, authId: String?): LinkResponse {
        val gson = container.gson.value
        val body = gson.toJson(mapOf("auth_id" to authId, "external_ids" to externalIds))
        val request = Request.Builder().url("https://api.backend.example/login/link")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        return gson.fromJson(container.httpClient().execute(request, 5.seconds).readUtf8(), LinkResponse::class.java)
    }
}

/** The server knows no profile for the auth id (HTTP 404). */
fun Throwable.isProfileNotFound() = this is IOException && message?.startsWith("HTTP 404") == true
