package com.example.unitvplusnative.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The template screen's repository: one fixed list of names, which MainScreen greets.
 */
class DefaultDataRepository : DataRepository {
    /**
     * A flow that emits this one list and then completes.
     */
    override val data: Flow<List<String>> = flowOf(listOf("Compose", "Room", "Kotlin"))
}
