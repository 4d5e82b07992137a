package pellevan.saykit.core

/** The app's key on the program's server (its package name). */
class AppKey(val value: String)
