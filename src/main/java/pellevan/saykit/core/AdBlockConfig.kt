package pellevan.saykit.core

import java.net.UnknownHostException

/** The ad-block probe's settings: its host's services and the addresses a blocking resolver answers with. */
class AdBlockConfig(val container: AdBlockHost, val blockedHosts: Set<String> = BLOCKING_ADDRESSES) {
    companion object {
        val BLOCKING_ADDRESSES = setOf("0.0.0.0", "127.0.0.1")
    }
}

interface AdBlockHost {
    fun logger(): Logger

    /** The resolver the probe asks: the system's (okhttp3.Dns.SYSTEM). */
    fun dnsResolver(): Any

    fun failureReporter(): Any
}

typealias DnsResolver = okhttp3.Dns

enum class DnsSource { SystemDns }

/** Sends a probe's failure to analytics as "sk_exception". */
class FailureReporter(val container: AppContainer) {
    fun report(source: DnsSource, error: Throwable) =
        container.analytics.trackException("[AdBlockDetector][$source]", error)
}

/** A host the resolver doesn't know is an answer, not a fault. */
fun isIgnoredFailure(error: Throwable) = error is UnknownHostException
