package pellevan.saykit.feature.debug

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import pellevan.saykit.R
import pellevan.saykit.core.DebugMenuHost
import pellevan.saykit.core.DebugMenuItem
import pellevan.saykit.core.DebugMenuViewModel
import pellevan.saykit.core.DebugMenuViewModelFactory
import pellevan.saykit.core.DebugOptionAdapter
import pellevan.saykit.core.DebugScreenBinding
import pellevan.saykit.core.ScreenId

/** The debug menu: lists its items; an item opens its screen on top, back returns to the list. */
class DebugMenuActivity : FragmentActivity(), DebugMenuHost {
    private val viewModel by viewModels<DebugMenuViewModel> { DebugMenuViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DebugScreenBinding(layoutInflater.inflate(R.layout.sk_debug_screen, null))
        setContentView(binding.root)
        binding.toolbar.title = getString(R.string.sk_debug_menu)
        val adapter = DebugOptionAdapter { row ->
            if (row.checked == null) showItem(DebugMenuItem.valueOf(row.id), null) else viewModel.handleEvent(row)
        }
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
        viewModel.rows.onEach { adapter.rows = it }.launchIn(lifecycleScope)
    }

    fun showItem(item: DebugMenuItem, args: Bundle?) {
        val screen = item.screen()
        screen.arguments = args ?: item.type?.let { bundleOf("ARG_TYPE" to it) }
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, screen, item.name)
            .addToBackStack(item.name)
            .commit()
    }

    fun navigate(id: ScreenId) = showItem(id, null)
}
