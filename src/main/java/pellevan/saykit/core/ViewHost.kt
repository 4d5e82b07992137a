package pellevan.saykit.core

import android.view.View

/** Holds a view made when first needed. */
open class ViewHost(@JvmField val view: Lazy<View>)
