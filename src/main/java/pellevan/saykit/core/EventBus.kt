package pellevan.saykit.core

/** The program's bus for the events its parts report (PlatformEventBus). */
interface EventBus
