/*
 * Fetches the provider id through the owner's dependencies and returns an empty string when no
 * value comes back.
 */
package pellevan.saykit.core

class ProviderIdLambda(
    private val owner: ProviderOwner
) {
    suspend operator fun invoke(): String {
        return (ProviderRequest.fetch(owner.dependencies.providerRequest()) as ProviderResult).valueOrNull() ?: ""
    }
}
