package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

/**
 * The subclass captures LiveUpdatesPayload as a type argument that Gson reads at runtime.
 */
internal class LiveUpdatesTypeToken : TypeToken<LiveUpdatesPayload>()
