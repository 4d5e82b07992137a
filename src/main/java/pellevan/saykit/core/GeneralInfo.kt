package pellevan.saykit.core

/** The general info screen's sources that the container is (MainViewModelFactory). */
interface UserSegmentProvider
interface ConsentProvider
interface PlayTimeStore
interface AttributionProvider
interface EventCounter
interface DebugFlags
interface RevenueTracker
interface SessionCounter

/** The debug log lines kept for the debug menu. */
class DebugLogStore
