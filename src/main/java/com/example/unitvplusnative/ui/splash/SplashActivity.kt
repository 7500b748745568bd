package com.example.unitvplusnative.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import com.example.unitvplusnative.MainActivity
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.ui.dashboard.DashboardActivity
import com.example.unitvplusnative.util.DensityHelper

class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply intended density
        DensityHelper.apply(this)

        // The auto-login choice is made once, before composition; a saved token alone is enough,
        // otherwise both a username and a password must be non-empty.
        val settings = SettingsRepository(this)
        
        // Logical check: Should we attempt to go straight to dashboard?
        val shouldAttemptAutoLogin = settings.getAuthToken() != null || 
                (!settings.getUsername().isNullOrEmpty() && !settings.getPassword().isNullOrEmpty())

        setContent {
            // Keyed on the auto-login flag and this activity, so the lambda passed to SplashScreen
            // stays the same across recompositions instead of being rebuilt each time.
            val onSplashFinished = remember(shouldAttemptAutoLogin, this@SplashActivity) {
                {
                    val nextTarget = if (shouldAttemptAutoLogin) DashboardActivity::class.java else MainActivity::class.java
                    startActivity(Intent(this@SplashActivity, nextTarget))
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish()
                }
            }

            SplashScreen(
                onNavigateToLogin = onSplashFinished
            )
        }
    }
}
