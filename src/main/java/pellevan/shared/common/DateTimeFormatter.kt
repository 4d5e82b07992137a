package pellevan.shared.common

/** Date/time formatting service handed out by the containers; no caller uses any member of it yet. */
class DateTimeFormatter
