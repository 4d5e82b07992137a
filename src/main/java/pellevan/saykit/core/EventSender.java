/*
 * Declares a single callback that receives an ad event name together with its data string.
 */
package pellevan.saykit.core;

public interface EventSender {
    void handleAdEvent(String eventName, String eventData);
}
