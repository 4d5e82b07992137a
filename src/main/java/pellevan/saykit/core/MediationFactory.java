package pellevan.saykit.core;

/**
 * Picks a mediation's SDK and makes a mediation ready for loading.
 */
public interface MediationFactory {
    AdProvider selectProvider(MediationType mediationType);

    PreparedMediation createMediation(MediationType mediationType, LoadItemSettings config);
}
