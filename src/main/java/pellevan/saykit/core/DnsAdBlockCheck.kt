/*
 * Resolves one host through the system DNS and judges whether the answer looks blocked, returning
 * the verdict, its details and the time taken. A resolved address counts as blocked if it is
 * empty, blank or listed in blockedHosts. Any failure is logged and recorded as the exception's
 * class name. It is reported unless ignored, and yields a not-blocked result.
 */
package pellevan.saykit.core

import java.net.InetAddress
import java.util.Locale
import kotlin.time.TimeSource
import kotlin.time.TimedValue
import kotlinx.coroutines.withContext
import pellevan.shared.util.isEmpty

class DnsAdBlockCheck(
    private val config: AdBlockConfig,
    private val host: String
) {
    suspend fun check(): TimedValue<Check<AdBlockDetector.CheckDetails>> {
        val details = AdBlockDetector.CheckDetails()
        val start = TimeSource.Monotonic.markNow()
        val source = DnsSource.SystemDns
        val result = runCatching {
            config.container.logger().log("AdBlockDetector", "checkAdBlock", "Performing system dns request ($host)")
            config.container.dnsResolver() as DnsResolver
            val address = InetAddress.getByName(host).hostAddress
            config.container.logger().log("AdBlockDetector", "checkAdBlock", "System dns result: $address ($host)")
            details.setAddress(address)
            // An empty or blank answer counts as blocked, as does a known blocking address
            val isBlocked = address?.let { rawAddress ->
                rawAddress.isEmpty() ||
                    rawAddress.isBlank() ||
                    config.blockedHosts.contains(rawAddress.trim().lowercase(Locale.US))
            } ?: false
            Check(source, isBlocked, details)
        }.getOrElse { error ->
            config.container.logger().log("AdBlockDetector", "checkAdBlock", "System dns request failed ($host)", error)
            val reporter = config.container.failureReporter() as FailureReporter
            if (!isIgnoredFailure(error)) {
                // Reporting is switched to the app's default context, and the check waits for it
                // to finish.
                withContext((reporter.container.dispatchers() as AppDispatchers).defaultContext.value) {
                    reporter.report(DnsSource.SystemDns, error)
                }
            }
            details.setErrorName(error::class.java.simpleName)
            Check(source, false, details)
        }
        // The measured duration spans the whole attempt, including any failure reporting, and is
        // stored both in details and in the returned TimedValue.
        val duration = start.elapsedNow()
        details.setDurationMs(duration.inWholeMilliseconds)
        return TimedValue(result, duration)
    }
}
