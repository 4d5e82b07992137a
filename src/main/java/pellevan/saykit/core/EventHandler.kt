package pellevan.saykit.core

/** Takes events from the host engine (SdkSingletons.eventHandler). */
fun interface EventHandler {
    fun handleEvent(eventName: String, eventData: String)
}
