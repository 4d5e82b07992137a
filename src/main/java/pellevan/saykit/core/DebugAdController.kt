/*
 * Drives one debug ad through load and show for a host, and passes services, scope, provider and
 * reporter through to that host. startLoad moves the state machine from idle to loading, takes the
 * next segment from the cursor and launches a load coroutine. showDebugAd activates the state and
 * launches a show, which reaches runDebugAd. That method either ends with an error, or posts a
 * debug report while MonitorLambda runs and then binds the ad and emits revenue. currentAd holds
 * the snapshot that a show consumes, and each failure path in runDebugAd clears it.
 */
package pellevan.saykit.core

import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

internal class DebugAdController(
    val adUnitId: String,
    val adType: AdType,
    val mediation: MediationType,
    loadPath: List<PathSegment>,
    val host: AdHost
) :
    AdFlow,
    AdHost
{
    override fun adServices() = host.adServices()

    override fun provider() = host.provider()

    // Volatile because startLoad writes it on the caller's thread while coroutines on the host
    // scope read it or clear it.
    @Volatile
    var currentAd: DebugAdSnapshot? = null

    override fun hasCurrentAd(): Boolean = currentAd != null

    override fun scope() = host.scope()

    val stateHolder = KeyedStateMachine()

    override val state: AdControllerState
        get() = stateHolder.state

    override fun reporter() = host.reporter()

    val queue = ChainCursor(loadPath)

    override fun setListener(listener: ((StateMachineEvent) -> Unit)?) {
        stateHolder.listener = listener
    }

    override fun startLoad(request: LoadStart): Boolean {
        // Only an idle controller starts a load; any other state returns false with no side
        // effects.
        if (stateHolder.state != IdleState) return false
        stateHolder.state = LoadingState(request.attempt)
        // Drops the previous snapshot so an old ad cannot be shown while this load runs.
        currentAd = null
        val candidate = queue.next()
        // visits is read right after next(), so the coroutine gets the count that belongs to this
        // candidate.
        val visits = queue.visits
        host.scope().launch {
            LoadDebugAdCoroutine(candidate, this@DebugAdController, request, visits).run()
        }
        return true
    }

    override fun showDebugAd(adInfo: AdInfo, placement: String, customData: String): Boolean {
        // The snapshot is captured before activation, so the show uses this ad even if currentAd
        // changes later.
        val snapshot = currentAd ?: return false
        if (!stateHolder.activate()) return false
        host.scope().launch {
            ShowDebugAdLambda(this@DebugAdController, snapshot, adInfo, customData).run()
        }
        return true
    }

    suspend fun runDebugAd(snapshot: DebugAdSnapshot, adInfo: AdInfo, customData: String?) {
        val ad = snapshot.loadedEvent
        // An entry failing isSuccess() ends the show with an error whose code comes from
        // errorCode(), and clears the ad.
        if (!snapshot.segment.isSuccess()) {
            stateHolder.unbindWith(
                ad,
                AdErrorEvent(adUnitId, mediation, snapshot.segment.errorCode(), "debug_ad_error")
            )
            currentAd = null
            return
        }

        val showId = UUID.randomUUID().toString()
        // UNDISPATCHED runs MonitorLambda on this thread up to its first suspension, before the
        // report below is posted.
        val monitorJob = host.scope().launch(start = CoroutineStart.UNDISPATCHED) {
            MonitorLambda(this@DebugAdController, showId, ad).run()
        }

        val reporter = host.reporter()
        val typeName = adType.value.uppercase(Locale.ROOT)
        val title = "DEBUG $typeName"
        val description = buildDebugReport(snapshot, adInfo, customData)
        val rewarded = adType == AdType.Rewarded
        val report = DebugReport(showId, title, description, rewarded)
        val ok = (reporter as ReporterImpl).report(report)
        // A failed report cancels the monitor, ends the show with code -666 and clears the ad.
        if (!ok) {
            monitorJob.cancel()
            stateHolder.unbindWith(
                ad,
                AdErrorEvent(adUnitId, mediation, -666, "debug_ad_error")
            )
            currentAd = null
            return
        }

        // If the state machine has an id for the bound ad, the listener receives a
        // RevenuePaidEvent with that id as an Int; with no id, no event is sent.
        stateHolder.bind(ad)
        val revenue = ad.revenue
        val revenuePrecision = ad.revenuePrecision
        val number = stateHolder.idOf(ad)
        if (number != null) {
            stateHolder.listener?.invoke(RevenuePaidEvent(number.toInt(), revenue, revenuePrecision))
        }
    }

    // Returns labeled lines joined by newlines with no trailing newline. Unit type and fetch id
    // come from the JSON form of adInfo and print null when the key is missing; a null customData
    // also prints as null.
    fun buildDebugReport(snapshot: DebugAdSnapshot, adInfo: AdInfo, customData: String?): String {
        val entry = snapshot.segment
        val obj = JsonRequestUtils.toJsonObject(adInfo)
        val builder = StringBuilder()
        builder.append("ad unit: $adUnitId").append('\n')
        builder.append("custom data: $customData").append('\n')
        builder.append("mediation: $mediation").append('\n')
        builder.append("unit type: ${obj.get("ad_unit_type")?.asString}").append('\n')
        builder.append("network: ${entry.network()}").append('\n')
        builder.append("creative id: ${entry.creativeId()}").append('\n')
        builder.append("cpm (config): ${entry.cpm()}").append('\n')
        val ad = snapshot.loadedEvent
        val filteredRevenue = ad.filteredRevenue()
        // Falls back to the revenue when the filtered revenue is null.
        builder.append("revenue (after filter): ${filteredRevenue ?: ad.revenue}").append('\n')
        builder.append("floor: ${snapshot.c}").append('\n')
        builder.append("fetch id: ${obj.get("fid")?.asString}").append('\n')
        builder.append("play: ${snapshot.visit} (repeatCount=${entry.getRepeatCount()})")
        return builder.toString()
    }
}
