package pellevan.saykit.core

/** Creates the program's tasks (TaskFactory). */
interface TaskCreator {
    fun createTask(id: String, config: TaskConfig): Task

    fun createBackgroundTask(id: String, config: TaskConfig): Task
}

/** What the tasks run with (the container). */
interface TaskServices

/** A task's settings. */
class TaskConfig

/** A task: its id and settings, and what it runs with. */
interface Task {
    val id: String
    val config: TaskConfig
}

class TaskImpl(override val id: String, override val config: TaskConfig, val services: TaskServices) : Task

/** A task run off the main thread. */
class BackgroundTaskImpl(override val id: String, override val config: TaskConfig, val services: TaskServices) : Task
