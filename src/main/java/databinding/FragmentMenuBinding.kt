/*
 * Groups the menu screen's views so the menu fragment can reach its buttons, images, toolbar and
 * name text without looking each one up.
 */
package databinding

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

class FragmentMenuBinding(
    val root: ConstraintLayout,
    val btnHelp: ImageButton,
    val btnLB: ImageButton,
    val btnNext: ImageButton,
    val btnPlay: ImageButton,
    val btnPrevious: ImageButton,
    val btnRate: ImageButton,
    val btnShare: ImageButton,
    val btnTheme: ImageButton,
    val imSwitcher: ImageView,
    val menuContainer: ConstraintLayout,
    val mathBannerAd: ImageView,
    val toolbar: Toolbar,
    val txtName: TextView
)
