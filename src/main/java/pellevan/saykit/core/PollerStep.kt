/*
 * Opens the gate for Target.Platform, then runs one poll step.
 */
package pellevan.saykit.core

internal suspend fun Poller.runStep(): Unit {
    gate.open(Target.Platform)

    step()
}
