package pellevan.saykit.core

/** The SayPay environment's source. */
interface SaypayEnvSource

/** What SaypayEnvResolver reads: the config and its remote override. */
interface SaypayEnvDependencies {
    fun getConfig(): SdkConfig

    fun getRemoteConfig(): RemoteConfig
}
