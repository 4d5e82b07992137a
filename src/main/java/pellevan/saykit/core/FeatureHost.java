/*
 * Gathers inventory, logging, settings, counting and telemetry services behind one interface.
 */
package pellevan.saykit.core;

public interface FeatureHost {
    Inventory getInventory();

    Logger getLogger();

    SettingsContainer getSettingsContainer();

    Counter getCounter();

    Telemetry getTelemetry();
}
