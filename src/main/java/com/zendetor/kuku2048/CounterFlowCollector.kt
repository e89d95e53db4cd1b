/*
 * Turns each preferences snapshot into a theme index: it first stores the saved board counter on
 * the fragment, so ThemeApplier can show that board, then emits the theme, each defaulting to 0.
 */
package com.zendetor.kuku2048

import android.util.Log
import androidx.datastore.preferences.core.Preferences
import common.PreferenceStore
import kotlinx.coroutines.flow.FlowCollector

class CounterFlowCollector(
    private val collector: FlowCollector<Int>,
    private val fragment: MenuFragment
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        fragment.currentIndex = value[PreferenceStore.KEY_COUNTER] ?: 0
        Log.d("TAG", "onViewCreated: counter ${fragment.currentIndex}")
        val theme = value[PreferenceStore.KEY_THEME] ?: 0
        collector.emit(theme)
    }
}
