package pellevan.saykit.core

import kotlin.coroutines.Continuation
import okhttp3.HttpUrl

/** Fetches a URL to a path: [fetch] is the suspending fetch in its compiled form (FetchUrlContinuation). */
internal interface FetchSource {
    fun fetch(url: HttpUrl?, path: String?, continuation: Continuation<Any?>): Any?
}

/** ProviderIdLambda's owner: its dependencies give the provider's id request. */
interface ProviderOwner {
    val dependencies: ProviderDependencies
}

interface ProviderDependencies {
    fun providerRequest(): ProviderRequest
}

/** A request for a provider's id: [fetch] runs [read], a failure giving no value. */
class ProviderRequest(private val read: suspend () -> String?) {
    companion object {
        suspend fun fetch(request: ProviderRequest): Any = ProviderResult(runCatching { request.read() }.getOrNull())
    }
}

class ProviderResult(private val value: String?) {
    fun valueOrNull(): String? = value
}

/** Polls in steps (PollerStep.kt runs one), opening [gate] to its target first. */
internal interface Poller {
    val gate: Gate
    suspend fun step()
}

internal interface Gate {
    fun open(target: Target)
}

internal enum class Target { Platform }

class BufferEntry

class BufferState

interface KeyedItem

class SendPolicyCompanion

/** The payloads the Gson type tokens name (LoaderDataListTypeToken, LoaderConfigTypeToken, EntryListTypeToken, ResponseDataTypeToken, ServerResponseTypeToken). */
class LoaderData

class LoaderConfigPayload

class StoredEntry

class ResponseData

class ServerResponse
