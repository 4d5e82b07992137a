/*
 * Tracks the device's networks through ConnectivityManager callbacks and publishes a NetworkState
 * flow saying whether a validated internet network and a validated VPN are present. A map from
 * each Network to its latest capabilities is seeded at construction and then updated by the
 * callbacks. Each update rebuilds the state from the whole map under a shared lock. The link
 * property, connection type and DNS getters find the network whose string form equals the id held
 * in the current state. The logger comes from the app context through delegation.
 */
package pellevan.saykit.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import kotlinx.coroutines.flow.MutableStateFlow

internal class NetworkMonitor(appContext: AppContext) : ConnectivityManager.NetworkCallback(),
    NetworkStateSource, LoggerProvider by appContext {
    private val connectivityManager: ConnectivityManager
    private val networkCapabilities = mutableMapOf<Network, NetworkCapabilities>()
    private val lock = Object()
    val state: MutableStateFlow<NetworkState>

    // Link properties of the network whose id is held in the current state
    val linkProperties: LinkProperties?
        get() = synchronized(lock) {
            // Networks are matched by their toString form because the state keeps only that
            // string; a null id or no match leaves network null.
            val network = state.value.networkId?.let { networkId ->
                networkCapabilities.keys.firstOrNull { it.toString() == networkId }
            }
            connectivityManager.getLinkProperties(network)
        }

    // The transport of the network whose id is held in the current state; "none" without one
    val connectionType: String
        get() = synchronized(lock) { networkCapabilities.entries.firstOrNull { it.key.toString() == state.value.networkId }?.value }.let {
            // VPN is checked first, so a VPN running over Wi-Fi reports "vpn". The capability
            // lookup holds the lock, but the classification runs outside it.
            when {
                it == null -> "none"
                it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        }

    val dnsServers: List<String>
        get() = linkProperties?.dnsServers?.mapNotNull {
            it.hostAddress
        } ?: listOf()

    val isPrivateDnsActive: Boolean
        get() {
            // Private DNS status is only read from Android P on; older versions always report
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return linkProperties?.isPrivateDnsActive ?: false
            }

            return false
        }

    init {
        val application = appContext.application
        connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Seeded before the callback is registered, so no callback can touch the map yet; a
        // network whose capabilities come back null is skipped.
        val capabilities = connectivityManager.getAllNetworks()
        for (network in capabilities) {
            connectivityManager.getNetworkCapabilities(network)?.let { capability ->
                networkCapabilities[network] = capability
            }
        }
        // The state has to exist before registration, because every callback writes state.value.
        state = MutableStateFlow(synchronized(lock) { detectStatus("init") })

        val request = NetworkRequest.Builder()
        // Removing NOT_VPN from the request lets VPN networks reach the callbacks too, which
        // detectStatus needs in order to set vpnActive.
        request.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        connectivityManager.registerNetworkCallback(
            request.build(),
            this
        )
    }

    override fun onCapabilitiesChanged(
        network: Network,
        capabilities: NetworkCapabilities
    ) {
        synchronized(lock) {
            networkCapabilities[network] = capabilities
            state.value = detectStatus("onCapabilitiesChanged")
        }
    }

    override fun onLost(network: Network) {
        synchronized(lock) {
            networkCapabilities.remove(network)
            state.value = detectStatus("onLost")
        }
    }

    /**
     * Clears every entry, so the next state has no network id and both canPing and vpnActive are
     * false.
     */
    override fun onUnavailable() {
        synchronized(lock) {
            networkCapabilities.clear()
            state.value = detectStatus("onUnavailable")
        }
    }

    private fun detectStatus(
        info: String
    ): NetworkState {
        // Non-VPN network (has NOT_VPN capability) with validated internet
        val nonVpnNetwork = networkCapabilities.entries.firstOrNull {
            it.value.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && it.value.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    && it.value.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        }

        // VPN network (lacks NOT_VPN capability) with validated internet
        val vpnNetwork = networkCapabilities.entries.firstOrNull {
            it.value.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && it.value.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    && !it.value.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        }

        // A VPN network wins as the reported id when both kinds exist, and canPing depends only on
        // a validated non-VPN network. For example, validated Wi-Fi plus a validated VPN gives the
        // VPN's id, with canPing true and vpnActive true.
        val status = NetworkState(
            networkId = (vpnNetwork ?: nonVpnNetwork)?.key?.toString(),
            canPing = nonVpnNetwork != null,
            vpnActive = vpnNetwork != null
        )
        logger.log(
            "ConnectionInfo",
            "detectStatus",
            "[$info] $status networks = ${networkCapabilities.size}"
        )
        return status
    }
}
