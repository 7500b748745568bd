/*
 * Turns a raw XtreamEpgProgram into an EpgProgram by resolving start and stop times to epoch
 * milliseconds and Base64-decoding the title and description. Each time first uses the numeric
 * timestamp. If there is none, it parses the date string in the device time zone. Any failure
 * gives 0, and a time of 0 keeps the raw string in the formatted field.
 */
package com.example.unitvplusnative.models

import java.util.Locale
import java.util.TimeZone

/**
 * Returns the UTF-8 decoded text, or the receiver unchanged if decoding throws, so plain text that
 * happens to be valid Base64 is still decoded.
 */
fun String.tryDecodeBase64(): String {
    return try {
        val decoded = android.util.Base64.decode(this, android.util.Base64.DEFAULT)
        String(decoded, Charsets.UTF_8)
    } catch (e: Exception) {
        this
    }
}

fun XtreamEpgProgram.toEpgProgram(): EpgProgram {
    val sdf = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    sdf.timeZone = TimeZone.getDefault()

    // Values above 99999999999 are taken as milliseconds already, so 1700000000 becomes
    // 1700000000000, while 1700000000000 stays as it is.
    val tStart: Long = try {
        val ts = start_timestamp?.toLongOrNull()
        if (ts != null) {
            // Convert UNIX seconds to milliseconds if necessary
            if (ts > 99999999999L) ts else ts * 1000L
        } else {
            val dateSdf = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            dateSdf.timeZone = TimeZone.getDefault()
            start?.let { dateSdf.parse(it)?.time } ?: 0L
        }
    } catch (e: Exception) { 0L }

    // Works the same way as the start time, but uses stop_timestamp and end.
    val tStop: Long = try {
        val ts = stop_timestamp?.toLongOrNull()
        if (ts != null) {
            // Convert UNIX seconds to milliseconds if necessary
            if (ts > 99999999999L) ts else ts * 1000L
        } else {
            val dateSdf = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            dateSdf.timeZone = TimeZone.getDefault()
            end?.let { dateSdf.parse(it)?.time } ?: 0L
        }
    } catch (e: Exception) { 0L }

    android.util.Log.d("EPG_DEBUG", "Program: $title | start_ts: $start_timestamp | start_str: $start | startM: $tStart | endM: $tStop | now: ${System.currentTimeMillis()}")

    return EpgProgram(
        id = id ?: "",
        title = title?.tryDecodeBase64() ?: "Sem título",
        description = description?.tryDecodeBase64(),
        start = try { if (tStart > 0) sdf.format(java.util.Date(tStart)) else start ?: "" } catch (e: Exception) { start ?: "" },
        end = try { if (tStop > 0) sdf.format(java.util.Date(tStop)) else end ?: "" } catch (e: Exception) { end ?: "" },
        channelId = channel_id ?: "",
        startMillis = tStart,
        endMillis = tStop
    )
}
