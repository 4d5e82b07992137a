/*
 * FeatureModule implementation that declares no members of its own.
 */
package pellevan.saykit.core;

public final class EmptyModule implements FeatureModule {
}
