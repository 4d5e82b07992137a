package pellevan.saykit.core;

/**
 * Picks a mediation's SDK and makes a mediation ready for loading.
 */
public interface AdControllerFactory {
    AdProvider selectProvider(MediationType adRequestKey);

    AdLoadResult createController(MediationType adRequestKey, LoadItemSettings config);
}
