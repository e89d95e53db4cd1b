package com.zendetor.kuku2048

import android.util.Log
import common.PreferenceStore
import kotlinx.coroutines.flow.FlowCollector

class CounterFlowCollector(
    private val collector: FlowCollector<Int>,
    private val fragment: MenuFragment
) : FlowCollector<y0.d_2> {
    override suspend fun emit(value: y0.d_2) {
        // Set before the theme is emitted so ThemeApplier shows the stored board; a missing key
        // gives 0.
        fragment.currentIndex = value.b(PreferenceStore.KEY_COUNTER) ?: 0
        Log.d("TAG", "onViewCreated: counter ${fragment.currentIndex}")
        val theme = value.b(PreferenceStore.KEY_THEME) ?: 0
        collector.emit(theme)
    }
}
