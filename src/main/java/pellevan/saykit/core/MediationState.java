/*
 * Mutable holder of a ready flag, false by default, and a mediation config that starts as null.
 */
package pellevan.saykit.core;

public final class MediationState implements MediationStatus {
    public boolean ready;
    public MediationConfig state;
}
