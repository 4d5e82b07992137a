package pellevan.saykit.core;

/**
 * Picks a mediation's SDK and makes a mediation ready for loading.
 */
public interface AdControllerFactory {
    AdProvider selectProvider(AdRequestKey adRequestKey);

    AdLoadResult createController(AdRequestKey adRequestKey, LoadItemSettings config);
}
