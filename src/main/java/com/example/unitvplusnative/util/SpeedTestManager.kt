/*
 * Measures network latency and download speed against Cloudflare's speed endpoint, running
 * blocking HttpURLConnection work on the IO dispatcher and switching to Main for each progress
 * callback. testPing sends up to ten zero-byte requests and keeps the fastest successful round
 * trip. testDownload streams up to 25 MB for about 8 seconds, reporting Mbps per interval and
 * returning the average over the whole transfer. Errors are printed: ping then returns its best
 * time so far or 0, and download returns 0.
 */
package com.example.unitvplusnative.util

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object SpeedTestManager {


    suspend fun testPing(onProgress: suspend (Int) -> Unit): Int = withContext(Dispatchers.IO) {
        var lowestPing = Int.MAX_VALUE
        // Any exception returns at once, so the remaining attempts are skipped.
        for (i in 1..10) { 
            val start = System.currentTimeMillis()
            try {
                val url = URL("https://speed.cloudflare.com/__down?bytes=0")
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.setRequestProperty("User-Agent", "Mozilla/5.0")
                connection.setRequestProperty("Accept", "*/*")
                connection.connectTimeout = 3000
                connection.readTimeout = 3000
                connection.connect()
                
                val responseCode = connection.responseCode
                // Reading responseCode waits for the response headers, so rtt covers connection
                // setup plus one full request, not bare network latency.
                val rtt = (System.currentTimeMillis() - start).toInt()
                
                // Attempts that do not return 200 neither count toward the minimum nor reach the
                // callback.
                if (responseCode == 200) {
                    if (rtt < lowestPing) {
                        lowestPing = rtt
                    }
                    withContext(Dispatchers.Main) { onProgress(rtt) }
                }
                
                connection.disconnect()
                delay(100) 
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext if (lowestPing == Int.MAX_VALUE) 0 else lowestPing
            }
        }
        // Int.MAX_VALUE still here means no attempt returned 200, which is reported as 0.
        if (lowestPing == Int.MAX_VALUE) 0 else lowestPing
    }

    suspend fun testDownload(onProgress: suspend (Float) -> Unit): Float = withContext(Dispatchers.IO) {
        var finalSpeed = 0f
        try {
            val testSizeBytes = 25_000_000
            val url = URL("https://speed.cloudflare.com/__down?bytes=$testSizeBytes")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent", "Mozilla/5.0")
            connection.setRequestProperty("Accept", "*/*")
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.connect()

            if (connection.responseCode == HttpURLConnection.HTTP_OK || connection.responseCode == HttpURLConnection.HTTP_PARTIAL) {
                val inputStream: InputStream = connection.inputStream
                val buffer = ByteArray(32 * 1024) 
                var totalRead = 0L
                val startTime = System.currentTimeMillis()
                var lastUpdateTime = startTime
                var lastBytesRead = 0L

                var read: Int
                while (inputStream.read(buffer).also { read = it } != -1) {
                    totalRead += read
                    val now = System.currentTimeMillis()
                    val elapsedInterval = now - lastUpdateTime
                    
                    // Speed is sampled roughly every 250 ms from the bytes since the last sample,
                    // e.g. 1,000,000 bytes in 250 ms gives 8,000,000 bits / 0.25 s / 1e6 = 32
                    // Mbps.
                    if (elapsedInterval >= 250) { 
                        val bytesInInterval = totalRead - lastBytesRead
                        val mbps = (bytesInInterval * 8.0f / (elapsedInterval / 1000f)) / 1_000_000f
                        
                        withContext(Dispatchers.Main) { onProgress(mbps) }
                        
                        lastUpdateTime = now
                        lastBytesRead = totalRead
                    }
                    
                    // The cap is checked only after a read returns, so a stalled read can add up
                    // to the 8000 ms read timeout.
                    if (now - startTime > 8000) break 
                }
                
                val totalTime = System.currentTimeMillis() - startTime
                if (totalTime > 0) {
                    // 25,000,000 bytes in 5000 ms gives 200,000,000 bits / 5 s / 1e6 = 40 Mbps.
                    finalSpeed = (totalRead * 8.0f / (totalTime / 1000f)) / 1_000_000f
                }
                inputStream.close()
            } else {
                println("SpeedTestManager Download failed with code ${connection.responseCode}")
            }
            connection.disconnect()
        } catch (e: Exception) { e.printStackTrace() }
        finalSpeed
    }

    /**
     * MeasureUploadSpeed is the block that withContext runs on IO, and its result is returned.
     */
    suspend fun testUpload(onProgress: suspend (Float) -> Unit): Float =
        withContext(Dispatchers.IO, MeasureUploadSpeed(onProgress))
}
