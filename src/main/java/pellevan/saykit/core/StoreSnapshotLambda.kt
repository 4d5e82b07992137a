/*
 * Captures an owner, key, value and time snapshot; invoke passes them to owner.store.
 */
package pellevan.saykit.core

import pellevan.shared.platform.TimeSnapshot

internal class StoreSnapshotLambda(
    private val owner: ActionSource,
    private val storeKey: String,
    private val value: String,
    private val snapshot: TimeSnapshot,
) {
    suspend fun invoke() {
        owner.store(storeKey, value, snapshot)
    }
}
