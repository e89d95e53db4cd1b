/*
 * Inflates the activity layout without a parent and keeps its root and navigation host for
 * setContentView.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentContainerView
import com.zendetor.kuku2048.R

class ActivityMainBinding(val root: View, val navHostFragment: FragmentContainerView) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false)
            // The layout must contain the host view with this id.
            return ActivityMainBinding(root, root.findViewById(R.id.navHostFragment))
        }
    }
}
