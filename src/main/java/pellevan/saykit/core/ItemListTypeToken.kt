/*
 * Carries the full generic type List<Item> for Gson, which erasure would otherwise lose.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class ItemListTypeToken : TypeToken<List<Item>>()
