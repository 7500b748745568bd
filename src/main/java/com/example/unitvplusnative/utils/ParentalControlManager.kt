/*
 * Stores the parental PIN through SettingsRepository and keeps an in-memory unlocked flag for the
 * session. A successful validatePin() sets the flag and lock() clears it. getInstance() hands out
 * one shared instance built on the application context, so every caller sees the same flag.
 */
package com.example.unitvplusnative.utils

import android.content.Context
import com.example.unitvplusnative.data.SettingsRepository

class ParentalControlManager(context: Context) {
    private val settingsRepo = SettingsRepository(context)
    
    // In-memory session state for unlocking
    var isUnlocked = false

    fun getPin(): String {
        // A fixed default PIN is returned while none is stored, so validation works before
        // setPin() is ever called.
        return settingsRepo.parentalPin ?: "0000" // Default PIN if none is set
    }

    fun setPin(pin: String) {
        settingsRepo.parentalPin = pin
    }

    fun validatePin(pin: String): Boolean {
        val correctPin = getPin()
        if (pin == correctPin) {
            isUnlocked = true
            return true
        }
        return false
    }

    fun lock() {
        isUnlocked = false
    }

    companion object {
        @Volatile
        private var INSTANCE: ParentalControlManager? = null
        
        fun getInstance(context: Context): ParentalControlManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ParentalControlManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
