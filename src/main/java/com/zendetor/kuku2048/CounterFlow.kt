/*
 * Wraps a DataStore preferences flow so that each collection passes every snapshot through a
 * CounterFlowCollector, which emits the stored theme index.
 */
package com.zendetor.kuku2048

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CounterFlow(private val source: Flow<Preferences>, private val fragment: MenuFragment) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(CounterFlowCollector(collector, fragment))
    }
}
