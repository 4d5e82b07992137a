package pellevan.saykit.core

import android.view.View
import android.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import pellevan.saykit.R

/** The views of sk_debug_screen: the toolbar with the screen's title and the list of rows. */
class DebugScreenBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById<Toolbar>(R.id.sk_debug_toolbar)!!
    val list: RecyclerView = root.findViewById<RecyclerView>(R.id.sk_debug_list)!!
}
