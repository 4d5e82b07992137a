/*
 * Sends one stored debug response as an analytics event. run removes the pending response for
 * responseId from the tracker's map under its mutex, so only one run can ever obtain a given
 * response. When the response is missing or has no body, it logs at debug level and returns.
 * Otherwise the body is Base64-encoded into a single event, wrapped in a one-event batch that is
 * compressed and given a fresh id, and handed to the batch sender. A failure while building the
 * batch is logged and reported, and nothing is sent.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.sync.withLock
import okio.Buffer

class SendEventCoroutine(
    private val owner: DebugResponseTracker,
    private val responseId: String,
    private val timeout: Duration?,
    private val sequence: Int?,
    private val sessionId: String?,
) {
    suspend fun run() {
        val pendingResponse = owner.mutex.withLock { owner.responses.remove(responseId) }

        if (pendingResponse == null) {
            val message = "response not found ($responseId)"
            val logger = owner.di.logger() as DebugLogger
            if (logger.enabled) {
                logger.debug(formatLogMessage(TAG, "sendEvent", message))
            }
            return
        }

        val body = pendingResponse.body
        if (body == null) {
            val message = "body is null ($responseId)"
            val logger = owner.di.logger() as DebugLogger
            if (logger.enabled) {
                logger.debug(formatLogMessage(TAG, "sendEvent", message))
            }
            return
        }

        owner.di.logger().log(
            TAG,
            "sendEvent",
            "result: ${body.size}b $responseId"
        )

        val eventFactory = owner.di.eventFactory()
        // A missing timeout or sequence becomes 0; for example, a 90-second timeout is sent as 90.
        val timeoutSeconds = timeout?.inWholeSeconds ?: 0L
        val blob = owner.di.base64Manager.encode(body)
        val event = eventFactory.create(
            "debug_8",
            timeoutSeconds,
            sequence?.toLong() ?: 0L,
            0L,
            sessionId,
            blob,
            null,
            null,
            null,
            null,
            null,
            true,
        )

        val batchBuilder = owner.di.batchBuilder()
        val batch = runCatching {
            // Header, then the length-prefixed event
            val buffer = Buffer()
            // The buffer gets a leading byte 2 and a varint 1, then the event's length and the
            // event bytes; rawSize is measured before compression.
            buffer.writeByte(2)
            ProtocolWriter.writeVarInt(buffer, 1)
            val eventBuffer = Buffer()
            batchBuilder.writeEvent(eventBuffer, event)
            batchBuilder.di.protocolWriter().writeLength(buffer, eventBuffer.size)
            buffer.write(eventBuffer, eventBuffer.size)
            val rawSize = buffer.size
            val compressed = batchBuilder.di.compressor().compress(buffer)
            val batchId = batchBuilder.di.batchIdFormatter().format(batchBuilder.di.uuidGenerator.generate())
            AnalyticsBatch(batchId, compressed, rawSize, listOf(0), emptyList(), 0)
        }.onFailure { throwable ->
            batchBuilder.di.logger().log("AnalyticsBatchBuilder", "build", throwable = throwable)
            batchBuilder.di.errorReporter().report(throwable)
        }.getOrNull()

        if (batch != null) {
            owner.di.batchSender().send(batch)
        }
    }

    companion object {
        private const val TAG = "Debug8"
    }
}
