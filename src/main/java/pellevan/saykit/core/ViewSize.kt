package pellevan.saykit.core

/** A view's size in pixels. */
data class ViewSize(val width: Int, val height: Int)
