/*
 * Creates plain and background tasks from an id and a config, giving every new task the same
 * container supplied at construction.
 */
package pellevan.saykit.core;

public final class TaskFactory implements TaskCreator {

    public final TaskServices services;

    /**
     * Both task kinds share these services; only the created class differs.
     */
    public TaskFactory(AppContainer services) {
        this.services = services;
    }

    @Override
    public final Task createTask(String id, TaskConfig config) {
        return new TaskImpl(id, config, this.services);
    }

    @Override
    public final Task createBackgroundTask(String id, TaskConfig config) {
        return new BackgroundTaskImpl(id, config, this.services);
    }
}
