package pellevan.saykit.core

/** The program's settings as its parts are handed them; ActivityTracker among them. */
interface Settings
