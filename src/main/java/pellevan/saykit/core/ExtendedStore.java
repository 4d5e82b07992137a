/*
 * Extends Store with access to an event store and a job store.
 */
package pellevan.saykit.core;

public interface ExtendedStore extends Store {
    EventStore getEventStore();

    JobStore getJobStore();
}
