package pellevan.saykit.core

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okio.BufferedSource

/** Reads a server reply as JSON. */
object ResponseParser {
    fun parse(source: BufferedSource): JsonElement = source.use { JsonParser.parseString(it.readUtf8()) }
}
