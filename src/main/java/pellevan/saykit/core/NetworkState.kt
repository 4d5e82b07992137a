package pellevan.saykit.core

import android.app.Application

/** The connection: the network in use (a VPN first), whether a plain network reaches the internet, and whether a VPN is up. */
data class NetworkState(val networkId: String?, val canPing: Boolean, val vpnActive: Boolean)

/** Where the connection state comes from (NetworkMonitor). */
interface NetworkStateSource

interface LoggerProvider {
    val logger: Logger
}

/** The Application and the log, for the parts made before the rest of the container. */
class AppContext(val application: Application, override val logger: Logger) : LoggerProvider
