/*
 * Lazily creates one shared HistoryRepository and reuses it on later calls. It is built from the
 * application context, not the caller's context.
 */
package com.example.unitvplusnative.data

import android.content.Context

object HistoryManager {
    private var instance: HistoryRepository? = null

    fun getInstance(context: Context): HistoryRepository {
        if (instance == null) {
            instance = HistoryRepository(context.applicationContext)
        }
        return instance!!
    }
}
