/*
 * Gives the screens typed reads and writes on the shared preferences DataStore by key name.
 */
package common

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.first

/** Reads and writes the app's preferences DataStore; a missing key gives the default. */
object PreferenceStore {
    /** Index of the board shown on the menu. */
    val KEY_COUNTER = intPreferencesKey("COUNTER")
    /**
     * The same name under which ThemeMenuItemClickListener writes the chosen theme.
     */
    val KEY_THEME = intPreferencesKey("theme_2048")

    /**
     * Takes one snapshot of the store and does not follow later changes.
     */
    suspend fun readInt(store: DataStore<Preferences>, key: String, default: Int): Int =
        store.data.first()[intPreferencesKey(key)] ?: default

    suspend fun readLong(store: DataStore<Preferences>, key: String, default: Long): Long =
        store.data.first()[longPreferencesKey(key)] ?: default

    suspend fun writeInt(store: DataStore<Preferences>, key: String, value: Int) {
        // edit applies the change atomically and suspends until it is written.
        store.edit { it[intPreferencesKey(key)] = value }
    }
}
