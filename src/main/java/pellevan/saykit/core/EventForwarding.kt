package pellevan.saykit.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** EventForwardLambda's owner: the events of [hub] go to [sink]. */
internal interface ForwardOwner {
    val hub: EventHub
    val sink: FlowCollector<Any?>
}

/** A source of events. */
internal interface EventHub {
    val events: Flow<Any?>
}

/** An event as its flow carries it: EventCollector hands on [value]. */
class EventWrapper(@JvmField val value: Any?)

/** An ad event as its flow carries it: AdEventCollector hands on [value]. */
class AdEventWrapper(@JvmField val value: Any?)
