/*
 * Gson type token that captures LoaderConfigPayload as the deserialization target type.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class LoaderConfigTypeToken : TypeToken<LoaderConfigPayload>()
