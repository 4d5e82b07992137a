/*
 * Function object that values an ad by the coordinator's scaled price.
 */
package pellevan.saykit.core

internal class EffectiveRevenueFunction(
    private val coordinator: AdFullscreenLoadCoordinator,
) : (AdInfo) -> Double {
    override fun invoke(adInfo: AdInfo): Double = coordinator.getScaledPrice(adInfo)
}
