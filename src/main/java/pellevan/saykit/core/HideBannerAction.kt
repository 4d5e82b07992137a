/*
 * Hides the ad banner: clears the coordinator's shown flag, logs the hide, then clears the banner
 * state's visible flag and its visibility value.
 */
package pellevan.saykit.core

internal class HideBannerAction(private val coordinator: BannerCoordinator) {

    suspend operator fun invoke() {
        coordinator.shown = false
        val state = coordinator.owner.bannerState as AdBannerState
        with(state) {
            host.logger.debug("[AdBannerCoordinator][hide]")
            visible = false
            visibility.value = false
        }
    }
}
