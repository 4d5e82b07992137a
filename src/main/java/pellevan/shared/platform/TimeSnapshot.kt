package pellevan.shared.platform

/** Opaque time snapshot handed along with stored values; no caller reads any member of it yet. */
class TimeSnapshot
