/*
 * Turns a list of analytics events into one compressed binary batch and posts it to the analytics
 * server. AnalyticsBatchBuilder writes each event through ProtocolWriter into the length-prefixed
 * layout, compresses the result with the container's compressor and names the batch with a random
 * UUID; BatchSender then POSTs the bytes. AnalyticsServices wires these parts together from the
 * container and is passed into the builder, which reaches the writer, compressor, logger and error
 * reporter through it.
 */
package pellevan.saykit.core

import android.util.Base64
import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer

/** A batch ready to send: [data] is the gzipped batch of [rawSize] bytes; [events] their indices. */
class AnalyticsBatch(val id: String, val data: ByteArray, val rawSize: Long, val events: List<Int>, val dropped: List<Int>, val attempt: Int)

/** The batch layout: byte 2, the event count as a varint, then each event length-prefixed. */
object ProtocolWriter {
    @JvmStatic
    fun writeVarInt(sink: Buffer, value: Long) {
        // Emits seven bits per byte, low bits first, with the high bit set on every byte but the
        // last; for example 300 gives 0xAC then 0x02.
        var rest = value
        while (rest >= 0x80) {
            sink.writeByte(((rest and 0x7f) or 0x80).toInt())
            rest = rest ushr 7
        }
        sink.writeByte(rest.toInt())
    }

    /**
     * Lengths use the same varint encoding as counts, so a reader decodes both the same way.
     */
    fun writeLength(sink: Buffer, length: Long) = writeVarInt(sink, length)

    /** Length + 1 and the UTF-8 bytes; 0 for null. */
    fun writeString(sink: Buffer, value: String?) {
        // Null writes 0 with no bytes, an empty string writes 1, and "ab" writes 3 then its two
        // bytes, so a reader tells null from empty by the stored value and subtracts 1 for the
        // length.
        val bytes = value?.toByteArray(Charsets.UTF_8)
        writeVarInt(sink, bytes?.size?.plus(1L) ?: 0L)
        bytes?.let { sink.write(it) }
    }
}

class AnalyticsBatchBuilder(@JvmField val di: AnalyticsServices) {
    /**
     * This field order is the wire format: the type, four 8-byte longs (time, then the three
     * values), seven strings, then one byte for system; reordering it breaks any reader of the
     * batch.
     */
    fun writeEvent(sink: Buffer, event: AnalyticsEvent) = with(di.protocolWriter()) {
        writeString(sink, event.type)
        listOf(event.time, event.value, event.value2, event.value3).forEach { sink.writeLong(it) }
        listOf(event.param1, event.param2, event.param3, event.subtype, event.details, event.message, event.requestId)
            .forEach { writeString(sink, it) }
        sink.writeByte(if (event.system) 1 else 0)
    }

    /** The events as one batch; a failure is logged and reported, and gives null. */
    fun build(events: List<AnalyticsEvent>): AnalyticsBatch? = runCatching {
        val buffer = Buffer().writeByte(2)
        ProtocolWriter.writeVarInt(buffer, events.size.toLong())
        for (event in events) {
            // Each event goes to its own buffer first because its length prefix must come before
            // it, and that length is known only once the event is written.
            val eventBuffer = Buffer().also { writeEvent(it, event) }
            di.protocolWriter().writeLength(buffer, eventBuffer.size)
            // Moves the event's bytes onto the end of the batch, right after its length.
            buffer.write(eventBuffer, eventBuffer.size)
        }
        // The size before compression, kept as the batch's rawSize.
        val rawSize = buffer.size
        // The indices cover every event passed in, nothing counts as dropped, and the attempt
        // starts at 0.
        AnalyticsBatch(di.batchIdFormatter().format(di.uuidGenerator.generate()), di.compressor().compress(buffer), rawSize,
            events.indices.toList(), emptyList(), 0)
    }.onFailure {
        // Any exception while writing or compressing ends up here; the caller gets null and these
        // events are not sent.
        di.logger().log("AnalyticsBatchBuilder", "build", throwable = it)
        di.errorReporter().report(it)
    }.getOrNull()
}

/** POSTs a batch to the analytics server; a failed send is logged and the batch dropped. */
class BatchSender(private val container: AppContainer) {
    suspend fun send(batch: AnalyticsBatch) {
        val request = Request.Builder().url(container.analyticsConfig.url)
            .post(batch.data.toRequestBody("application/octet-stream".toMediaType())).build()
        // Waits up to 10 seconds and closes the response unread; nothing here retries, so a
        // failure is only logged.
        runCatching { container.httpClient().execute(request, 10.seconds).close() }
            .onSuccess { container.logger.log("BatchSender", "send", "${batch.id}: ${batch.events.size} events") }
            .onFailure { container.logger.log("BatchSender", "send", batch.id, it) }
    }
}

/** The analytics parts, as SendEventCoroutine and AnalyticsBatchBuilder reach them. */
class AnalyticsServices(private val container: AppContainer) {
    object Base64Manager {
        fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)
    }

    object BatchIdFormatter {
        fun format(id: UUID): String = id.toString()
    }

    object UuidGenerator {
        fun generate(): UUID = UUID.randomUUID()
    }

    /**
     * Reads container.serverTime while being constructed, so the container must create ServerTime
     * before this class.
     */
    private val eventFactory = EventFactory(container.serverTime)
    /**
     * Gets this object while it is still being constructed; the builder only stores it and reads
     * the services when it builds a batch.
     */
    private val batchBuilder = AnalyticsBatchBuilder(this)
    private val batchSender = BatchSender(container)
    val base64Manager = Base64Manager
    val uuidGenerator = UuidGenerator

    fun logger(): Logger = container.logger
    fun eventFactory() = eventFactory
    fun batchBuilder() = batchBuilder
    fun batchSender() = batchSender
    fun protocolWriter() = ProtocolWriter
    fun compressor() = container.compressor()
    fun batchIdFormatter() = BatchIdFormatter
    fun errorReporter() = container.crashReporter
}
