package com.example.unitvplusnative.ui.dashboard

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.util.DensityHelper
import com.example.unitvplusnative.utils.UpdateChecker

/**
 * DashboardActivity – activity that hosts the Compose Dashboard.
 */
class DashboardActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stops the display sleeping while this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        DensityHelper.apply(this)
        // Constructed only for its side effects; the instance is discarded.
        SettingsRepository(this) // Initialize settings

        // Check for updates
        UpdateChecker(this).checkForUpdates()

        setContent(content = ComposableSingletonsDashboardActivity.themedScreen)
    }

    // Leaving the app (e.g. Home pressed) closes the task entirely
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Also removes the task from recents, so the app does not resume here.
        finishAndRemoveTask()
    }
}
