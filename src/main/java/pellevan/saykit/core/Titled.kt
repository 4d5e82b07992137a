package pellevan.saykit.core

/**
 * A row of a debug screen: its id, the text shown and, for a switch or a choice, the state of its
 * radio (null: a plain row, a click on it is an event).
 */
open class Titled(val id: String, val title: String, val checked: Boolean? = null)

typealias Title = Titled

/** A group title between the rows of a debug screen. */
class GroupTitle(val title: String)
