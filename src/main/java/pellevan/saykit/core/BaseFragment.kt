/*
 * Each debug screen inflates its layout, then in onViewCreated attaches a DebugOptionAdapter to
 * the list and starts two collectors on the view lifecycle scope. One collector sets the title,
 * and the other pushes the model's rows into the adapter, headed by the cookies host label when
 * there is one. A row click goes to handleEvent, which subclasses may override.
 */
package pellevan.saykit.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import pellevan.saykit.R

/** A debug-menu screen: a toolbar with its title over its model's rows. */
abstract class BaseFragment : Fragment(), TitleHost {
    abstract val title: String

    abstract val model: BaseViewModel

    /** A label shown above the rows (the cookies screen's host). */
    open val cookiesHostLabel: String?
        get() = null

    private var binding: DebugScreenBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; outside that span the !! throws.
     */
    override fun binding() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DebugScreenBinding(inflater.inflate(R.layout.sk_debug_screen, container, false)).also { binding = it }.root

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = DebugOptionAdapter { handleEvent(it) }
        binding().list.layoutManager = LinearLayoutManager(requireContext())
        binding().list.adapter = adapter
        val scope = viewLifecycleOwner.lifecycleScope
        flowOf(title).onEach(SetTitleLambda(this, null) as suspend (String) -> Unit).launchIn(scope)
        // Each rows emission replaces the adapter's whole list, with the label row added in front
        // every time.
        model.rows.onEach { adapter.rows = listOfNotNull(cookiesHostLabel?.let(::GroupTitle)) + it }.launchIn(scope)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the fragment holds no destroyed view.
        binding = null
    }

    open fun handleEvent(row: Title) = model.handleEvent(row)
}
