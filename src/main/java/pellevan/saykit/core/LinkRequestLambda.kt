/*
 * Reads the stored auth data, requests a link from the link API and publishes the result to
 * linkResult, which is null on failure. A failure is logged and sets initFailed. It is also
 * reported in the background unless it means the profile was not found.
 */
package pellevan.saykit.core

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

internal class LinkRequestLambda(
    private val owner: LoginProfileManager,
) {
    suspend operator fun invoke() {
        // Same as runCatching, except that cancellation is rethrown
        val outcome = try {
            val authId = owner.authStorage.readAuthId()
            // A null result throws here and takes the failure path below.
            val externalIds = owner.authStorage.readExternalIds() ?: error("No auth id")
            Result.success(owner.linkApi.requestLink(externalIds, authId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        outcome.onFailure { e ->
            owner.logger.log(owner.tag, "init", throwable = e)
            if (e.isProfileNotFound().not()) {
                owner.scope.launch { ReportLinkErrorLambda(owner, "say_login_profile:request_link:${e.message}")() }
            }
            owner.initFailed.value = true
        }.getOrNull().also { result ->
            owner.linkResult.value = result
        }
    }
}
