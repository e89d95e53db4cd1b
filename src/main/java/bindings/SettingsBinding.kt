/*
 * Inflates the settings screen's layout and keeps its root view and toolbar for the fragment to
 * use.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.zendetor.kuku2048.R

class SettingsBinding(val root: View, val toolbar: Toolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): SettingsBinding {
            val root = inflater.inflate(R.layout.fragment_settings, container, attachToParent)
            // The layout must contain a Toolbar with id toolbar, or construction fails.
            return SettingsBinding(root, root.findViewById(R.id.toolbar))
        }
    }
}
