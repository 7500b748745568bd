/*
 * Exposes a stream of string lists as a Flow.
 */
package com.example.unitvplusnative.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {
    val data: Flow<List<String>>
}
