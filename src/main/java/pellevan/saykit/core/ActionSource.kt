package pellevan.saykit.core

import pellevan.shared.platform.TimeSnapshot

/** Something with actions to run (ActionSourceJob). */
internal interface ActionSource {
    suspend fun runActions()

    /** Keeps [value] under [key] with the time it was taken (StoreSnapshotLambda). */
    suspend fun store(key: String, value: String, snapshot: TimeSnapshot)
}
