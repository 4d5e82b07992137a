package pellevan.saykit.core

/** The host's realm ids call, RealmParams.update. */
interface RealmParamsApi

/** What RealmParams reads from the container. */
interface RealmDependencies {
    fun getLogger(): Logger

    fun getAnalyticsTracker(): AnalyticsTracker

    fun getSessionSettings(): SessionSettings
}

/** A realm id after its check: the value to keep, and whether the input was valid. */
class VerifiedId(@JvmField val value: String?, @JvmField val valid: Boolean)
