package com.example.unitvplusnative.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics

object DensityHelper {
    private const val REFERENCE_WIDTH_DP = 853f
    private var initialized = false
    // scaledDensity/density ratio saved at the first call, which carries the system font scale.
    // The new scaledDensity is this ratio times the scale factor, so text keeps that font scale.
    private var originalScaledRatio = 1f

    fun apply(activity: Activity) {
        applyToContext(activity)
        // The application context has its own Resources, so it is scaled separately to match the
        // activity.
        activity.applicationContext?.let { applyToContext(it) }
    }

    /**
     * Applies density scaling to any [Context] via its [android.content.res.Resources]
     * DisplayMetrics and Configuration.
     */
    fun applyToContext(context: Context) {
        val metrics = context.resources.displayMetrics
        val screenWidth = metrics.widthPixels

        // The ratio is captured only once. Later calls keep this ratio even if the system font
        // scale changes afterwards.
        if (!initialized) {
            // Keep Android's own scaledDensity/density ratio before density is overridden.
            originalScaledRatio = metrics.scaledDensity / metrics.density
            initialized = true
        }

        // Density is set so the screen spans 853 dp. For example, a 1920 px wide screen gives 1920
        // / 853 ≈ 2.25, and 160 × 2.25 gives 360 dpi.
        val scaleFactor = screenWidth / REFERENCE_WIDTH_DP
        val targetDensityDpi = (DisplayMetrics.DENSITY_DEFAULT * scaleFactor).toInt()
        // Multiply the original ratio by scaleFactor so text keeps the system font scale.
        val newScaledDensity = originalScaledRatio * scaleFactor

        metrics.density = scaleFactor
        metrics.densityDpi = targetDensityDpi
        metrics.scaledDensity = newScaledDensity

        // A copy is changed so the live configuration is only replaced through
        // updateConfiguration.
        val config = Configuration(context.resources.configuration)
        config.densityDpi = targetDensityDpi
        context.resources.updateConfiguration(config, metrics)
    }
}
