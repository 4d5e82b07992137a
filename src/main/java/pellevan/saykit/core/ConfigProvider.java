package pellevan.saykit.core;

/** What hands out the remote config: RemoteConfig. */
public interface ConfigProvider {
}
