package pellevan.saykit.feature.notification.model

/** A notification the program shows, known by its key. */
data class Notification(val key: String, val title: String, val text: String)
