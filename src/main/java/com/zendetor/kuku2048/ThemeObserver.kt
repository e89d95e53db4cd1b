/*
 * Passes DataStore preferences through CounterFlow and distinctUntilChanged into ThemeApplier,
 * re-theming only on a changed theme index; run suspends until cancelled.
 */
package com.zendetor.kuku2048

import kotlinx.coroutines.flow.distinctUntilChanged

class ThemeObserver(private val fragment: MenuFragment) {
    suspend fun run() {
        val prefs = MainActivity.getDataStore(fragment.requireActivity())
        val counterFlow = CounterFlow(prefs.data, fragment)
        val themeFlow = counterFlow.distinctUntilChanged()
        val applier = ThemeApplier(fragment)
        themeFlow.collect(applier)
    }
}
