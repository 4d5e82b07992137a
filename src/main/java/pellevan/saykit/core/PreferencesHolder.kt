package pellevan.saykit.core

/** Holds the program's DataStore preferences ("KEY_2": ReadPreferenceFlagCoroutine, SaveBooleanPrefLambda). */
class PreferencesHolder(val storeProvider: AppContainer)
