/*
 * Reads the SayKit version from the manifest parameters once, at construction, and keeps it as an
 * int. A missing value throws IllegalArgumentException, so construction fails.
 */
package pellevan.saykit.core;

public final class SayKitVersionHolder implements SaykitInfo {

    public final int version;

    public SayKitVersionHolder(AppContainer appContainer) {
        Number sayKitVersion = appContainer.platform.getManifestParameters().getSayKitVersion();
        if (sayKitVersion != null) {
            this.version = sayKitVersion.intValue();
        } else {
            throw new IllegalArgumentException("Failed to get SayKit version");
        }
    }
}
