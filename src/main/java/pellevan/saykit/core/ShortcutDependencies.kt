package pellevan.saykit.core

/** What the shortcuts are made with: a Context. */
interface ShortcutDependencies : ContextSource
