/*
 * Entry activity that keeps the screen awake, applies TV density, points the shared Retrofit
 * client at the radio and weather URLs saved in settings, and starts an update check. It then
 * shows the login screen and hands off to the dashboard once login succeeds.
 */
package com.example.unitvplusnative

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.tv.material3.MaterialTheme
import com.example.unitvplusnative.api.RetrofitClient
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.ui.dashboard.DashboardActivity
import com.example.unitvplusnative.ui.login.LoginScreen
import com.example.unitvplusnative.util.DensityHelper
import com.example.unitvplusnative.utils.UpdateChecker

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Keep screen on
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        // Apply TV density
        DensityHelper.apply(this)
        
        // Initialize RetrofitClient with saved settings
        val settingsRepo = SettingsRepository(this)
        // Runs before setContent, so requests made from the login screen already use the saved
        // URLs.
        RetrofitClient.updateApiUrls(settingsRepo.apiRadioUrl, settingsRepo.apiWeatherUrl)
        
        // Check for updates
        UpdateChecker(this).checkForUpdates()
        
        // Calling finish() after starting the dashboard removes this activity, so Back from the
        // dashboard does not return to login.
        setContent {
            MaterialTheme {
                // Show login and go to the Dashboard once it succeeds
                LoginScreen(onLoginSuccess = {
                    startActivity(Intent(this, DashboardActivity::class.java))
                    finish()
                })
            }
        }
    }
}
