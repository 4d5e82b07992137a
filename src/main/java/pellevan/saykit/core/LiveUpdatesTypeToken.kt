package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

/**
 * The subclass captures LiveUpdatesData as a type argument that Gson reads at runtime.
 */
internal class LiveUpdatesTypeToken : TypeToken<LiveUpdatesData>()
