/*
 * Asks a remote trial service, keyed by this device's Android ID, whether a trial is available,
 * and asks it to generate one. Both calls run blocking OkHttp requests on Dispatchers.IO, parse
 * the body as JSON and read its "status" flag. Any exception, non-success response or false status
 * yields false or null instead of propagating.
 */
package com.example.unitvplusnative.utils

import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder

class TrialManager(private val activity: ComponentActivity) {

    companion object {
        private const val TAG = "TrialManager"
        private const val BASE_URL = "https://trial-service.example/api"
    }

    private fun getDeviceId(): String {
        // Falls back to a fixed placeholder when the secure setting returns null, so the request
        // still carries a device_id.
        return Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: "UNKNOWN_DEVICE"
    }

    suspend fun checkTrialAvailability(): Boolean = withContext(Dispatchers.IO) {
        try {
            val deviceId = getDeviceId()
            // The ID is URL-encoded because it goes straight into the query string.
            val urlStr = "$BASE_URL/generate_trial.php?action=check&device_id=${URLEncoder.encode(deviceId, "UTF-8")}"

            // A new client is built on every call. Nothing is shared between check and generate.
            val client = SSLHelper.getUnsafeOkHttpClientBuilder().build()
            val request = Request.Builder().url(urlStr).build()
            val response = client.newCall(request).execute()

            if (response.isSuccessful) {
                // A missing body becomes an empty string, which JSONObject rejects with an
                // exception; the catch below turns that into false.
                val bodyStr = response.body?.string() ?: ""
                val json = JSONObject(bodyStr)
                return@withContext json.optBoolean("status", false)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking trial: ${e.message}", e)
        }
        return@withContext false
    }

    suspend fun generateTrial(): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val deviceId = getDeviceId()
            val urlStr = "$BASE_URL/generate_trial.php?action=generate&device_id=${URLEncoder.encode(deviceId, "UTF-8")}"

            val client = SSLHelper.getUnsafeOkHttpClientBuilder().build()
            val request = Request.Builder().url(urlStr).build()
            val response = client.newCall(request).execute()

            if (response.isSuccessful) {
                val bodyStr = response.body?.string() ?: ""
                val json = JSONObject(bodyStr)
                if (json.optBoolean("status", false)) {
                    // The whole parsed response is returned so callers can read its other fields.
                    return@withContext json
                } else {
                    Log.e(TAG, "Failed to generate trial: ${json.optString("message")}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error generating trial: ${e.message}", e)
        }
        return@withContext null
    }
}
