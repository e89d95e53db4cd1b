/*
 * Opens the store listing of another app when the menu's banner is tapped.
 */
package common

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.zendetor.kuku2048.MenuFragment
import com.zendetor.kuku2048.R

/** Opens the store page of Kuku Sudoku, from Amazon or Google Play as the rate button does. */
class SudokuAdClickListener(private val fragment: MenuFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The amazon_console resource flag picks which store's link to open, and a store app or a
        // browser can take either one.
        val url = if (fragment.resources.getBoolean(R.bool.amazon_console)) {
            "http://www.amazon.com/gp/mas/dl/android?p=com.zendetor.kukusudoku"
        } else {
            "http://play.google.com/store/apps/details?id=com.zendetor.kukusudoku"
        }
        try {
            // When no app can open the link, the tap does nothing.
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
