/*
 * Process-wide static slots for the event sender and handler; both stay null until assigned.
 */
package pellevan.saykit.core;

public final class SdkSingletons {
    public static final SdkSingletons instance = new SdkSingletons();
    public static EventSender eventSender;
    public static EventHandler eventHandler;
}
