package pellevan.saykit.core

/** Something with actions to run (ActionSourceJob). */
internal interface ActionSource {
    suspend fun runActions()
}
