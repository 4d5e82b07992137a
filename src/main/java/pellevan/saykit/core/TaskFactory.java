package pellevan.saykit.core;

public final class TaskFactory implements TaskCreator {

    public final TaskServices session;

    /**
     * Both task kinds share this one session; only the created class differs.
     */
    public TaskFactory(AppContainer session) {
        this.session = session;
    }

    @Override
    public final Task createTask(String id, TaskConfig config) {
        return new TaskImpl(id, config, this.session);
    }

    @Override
    public final Task createBackgroundTask(String id, TaskConfig config) {
        return new BackgroundTaskImpl(id, config, this.session);
    }
}
