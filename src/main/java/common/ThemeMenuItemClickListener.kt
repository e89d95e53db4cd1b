/*
 * Maps the themes popup's items to theme indexes 0 to 2 and writes a changed choice to the
 * preferences DataStore.
 */
package common

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import com.zendetor.kuku2048.MainActivity
import com.zendetor.kuku2048.MenuFragment
import com.zendetor.kuku2048.R
import kotlinx.coroutines.launch

/** Stores the theme picked in the themes popup; the menu's ThemeObserver applies it. */
class ThemeMenuItemClickListener(private val themeIndex: Int, private val fragment: MenuFragment) :
    PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val theme = when (item.itemId) {
            R.id.theme_classic -> 0
            R.id.theme_blue -> 1
            R.id.theme_red -> 2
            else -> return false
        }
        // Picking the current theme writes nothing, though the click still counts as handled.
        // Items that are not themes returned false above.
        if (theme != themeIndex) {
            // Runs in the view's lifecycle scope, so the write is cancelled if the menu's view is
            // destroyed first.
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                PreferenceStore.writeInt(MainActivity.getDataStore(fragment.requireActivity()), "theme_2048", theme)
            }
        }
        return true
    }
}
