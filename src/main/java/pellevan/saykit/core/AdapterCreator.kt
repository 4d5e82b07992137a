package pellevan.saykit.core

/** Makes an adapter by name (AdapterFactory). */
interface AdapterCreator {
    fun createAdapter(name: String): Adapter
}

/** An adapter made by AdapterFactory. */
interface Adapter

/** An adapter over the container's ad units. */
class RegistryAdapter(val registry: AppContainer) : Adapter
