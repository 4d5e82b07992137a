package pellevan.saykit.core

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** A remote-config switch written as 0/1 or false/true. */
@JsonAdapter(BooleanFlag.Adapter::class)
data class BooleanFlag(val value: Boolean) {
    class Adapter : TypeAdapter<BooleanFlag>() {
        override fun write(out: JsonWriter, flag: BooleanFlag?) {
            if (flag == null) out.nullValue() else out.value(if (flag.value) 1 else 0)
        }

        override fun read(reader: JsonReader): BooleanFlag? = when (reader.peek()) {
            JsonToken.NULL -> null.also { reader.nextNull() }
            JsonToken.BOOLEAN -> BooleanFlag(reader.nextBoolean())
            else -> BooleanFlag(reader.nextInt() == 1)
        }
    }
}

/** How a loader loads: once per fetch row, again after each ad is used, or once only. */
enum class LoaderMode(val code: Int) { Row(0), Cycle(1), CycleOnce(2) }

/** What a loader's wait-for list needs: any result, a loaded ad, or no loaded ad. */
enum class WaitForMode(val code: Int) { AnyResult(0), AnyLoaded(1), NoneLoaded(2) }

/** Where a loader's price floors come from: fixed, or the last, highest or lowest loaded ad's CPM. */
enum class FloorType(val code: Int) { Fixed(0), Last(1), Max(2), Min(3) }

/** When a fetch is done: one ad, every loader settled, or [FullscreenFetcher.capacity] ads. */
enum class LoadLimitMode(val code: Int) { One(0), All(1), Count(2) }

/** The fetch settings of one ad type (int_fs / rew_fs). */
class FullscreenFetcher(
    @SerializedName("m")
    private val modeRaw: Int? = null,
    @SerializedName("c")
    private val count: Int? = null,
) {
    val mode: LoadLimitMode
        get() = LoadLimitMode.entries.firstOrNull { it.code == modeRaw } ?: LoadLimitMode.One

    val capacity: Int
        get() = count?.takeIf { it > 0 } ?: 1

    fun toSummary(): LoadLimitMode = mode
}

typealias AdQueueState = AdFullscreenLoaderConfig

typealias AdFullscreenQueueFetcher = FullscreenFetcher
