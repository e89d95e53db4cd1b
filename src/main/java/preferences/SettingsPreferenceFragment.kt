/*
 * Fills this settings screen from the preferences XML resource, starting at whatever root key the
 * framework passes in.
 */
package preferences

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.zendetor.kuku2048.R

class SettingsPreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
