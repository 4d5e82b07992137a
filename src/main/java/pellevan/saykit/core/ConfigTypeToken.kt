/*
 * Gson type token carrying the full LiveUpdatesData type for deserialization.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class ConfigTypeToken : TypeToken<LiveUpdatesData>()
