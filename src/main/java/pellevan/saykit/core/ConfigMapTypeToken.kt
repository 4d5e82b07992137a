/*
 * Gson type token for a Map from String to Enableable.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class ConfigMapTypeToken: TypeToken<Map<String, Enableable>>()
