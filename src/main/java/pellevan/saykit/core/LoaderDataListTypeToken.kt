/*
 * Captures the generic List<LoaderData> type so Gson can deserialize lists.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class LoaderDataListTypeToken: TypeToken<List<LoaderData>>()
