/*
 * Maps an ad's payload to the first remote-config network setting enabled for its network name,
 * network and the coordinator's ad type, or to null.
 */
package pellevan.saykit.core

internal class NetworkConfigLookup(private val coordinator: AdFullscreenLoadCoordinator) :
    Function1<AdInfo, AdFullscreenNetworkConfig?> {
    override fun invoke(adInfo: AdInfo): AdFullscreenNetworkConfig? {
        val payload = adInfo.payload
        return RemoteConfig.current.ads_settings.networkSettings.orEmpty().firstOrNull {
            it.isEnabledFor(payload.networkName, payload.network, coordinator.adType)
        }
    }
}
