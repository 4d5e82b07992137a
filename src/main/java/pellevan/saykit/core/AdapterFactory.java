/*
 * Builds a new RegistryAdapter over one shared AppContainer on every call, whatever name is asked
 * for.
 */
package pellevan.saykit.core;

public final class AdapterFactory implements AdapterCreator {
    public final AppContainer registry;

    public AdapterFactory(AppContainer registry) {
        this.registry = registry;
    }

    @Override
    public Adapter createAdapter(String name) {
        return new RegistryAdapter(registry);
    }
}
