/*
 * Carries the generic type ArrayList<StoredEntry> to Gson, which erasure would otherwise lose.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

internal class EntryListTypeToken : TypeToken<ArrayList<StoredEntry>>()
