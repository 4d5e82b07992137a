package pellevan.saykit.core;

/**
 * Singleton SettingsValue subclass that adds nothing; INSTANCE is the one to use.
 */
public final class DefaultSettings extends SettingsValue {
    public static final DefaultSettings INSTANCE = new DefaultSettings();
}
