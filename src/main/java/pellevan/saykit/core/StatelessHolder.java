/*
 * Holder class without members, so it keeps no state and exposes nothing.
 */
package pellevan.saykit.core;

public final class StatelessHolder {
}
