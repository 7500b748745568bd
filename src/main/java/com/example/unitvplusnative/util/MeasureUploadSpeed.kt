/*
 * Posts up to 5,000,000 bytes of filler data in 16,384-byte chunks over a single HttpURLConnection
 * and measures throughput while it writes. At most once every 200 ms it computes the speed of the
 * bytes written since the last sample and passes it to onProgress on the main dispatcher. Writing
 * stops at the size limit or after 8 seconds. The overall average is returned only after the
 * server answers with 200, and 0 is returned otherwise.
 */
package com.example.unitvplusnative.util

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Envia até 5 MB ao servidor de teste, reportando a velocidade parcial em Mbps
 * a cada intervalo, e retorna a velocidade média de upload em Mbps.
 */
internal class MeasureUploadSpeed(
    private val onProgress: suspend (Float) -> Unit
) : suspend (CoroutineScope) -> Float {

    override suspend fun invoke(scope: CoroutineScope): Float {
        // This stays 0 on a non-200 reply, on zero elapsed time or on any exception, so callers
        // read 0 as a failed test.
        var result = 0f
        try {
            val speedReportIntervalMs = 200L
            val maxDurationMs = 8_000L
            val bufferSize = 16384
            val chunk = ByteArray(bufferSize) { 1 }
            val url = URL("https://speed.cloudflare.com/__up")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                // Chunked mode, so the early break below ends the body cleanly instead of leaving
                // a fixed-length request short.
                setChunkedStreamingMode(bufferSize)
                setRequestProperty("Content-Type", "application/octet-stream")
                setRequestProperty("User-Agent", "Mozilla/5.0")
                setRequestProperty("Accept", "*/*")
                connectTimeout = 3000
                readTimeout = 5000
            }

            val startMs = System.currentTimeMillis()
            val out = conn.outputStream
            var sentBytes = 0L
            val size = 5_000_000L

            var lastReportTime = startMs
            var lastReportedSentBytes = 0L

            while (sentBytes < size) {
                // The last write is trimmed to fit the limit: 305 full chunks make 4,997,120
                // bytes, which leaves a final write of 2,880.
                val toWrite = minOf(chunk.size.toLong(), size - sentBytes).toInt()
                out.write(chunk, 0, toWrite)
                sentBytes += toWrite

                val now = System.currentTimeMillis()
                val intervalElapsed = now - lastReportTime

                if (intervalElapsed >= speedReportIntervalMs) {
                    val bytesDelta = sentBytes - lastReportedSentBytes
                    val timeDeltaSec = intervalElapsed / 1000f
                    // For example, 327,680 bytes in 250 ms gives 2,621,440 bits / 0.25 s /
                    // 1,000,000 ≈ 10.49 Mbps.
                    val speed = (bytesDelta * 8f) / timeDeltaSec / 1_000_000f
                    // The loop suspends until this main-thread report finishes, so a slow callback
                    // delays the next write.
                    withContext(Dispatchers.Main, ReportUploadSpeed(onProgress, speed))
                    lastReportedSentBytes = sentBytes
                    lastReportTime = now
                }

                // Encerra o envio após o tempo máximo do teste
                if (now - startMs > maxDurationMs) break
            }

            out.flush()
            out.close()

            if (conn.responseCode == 200) {
                // The end time is taken after responseCode has waited for the reply, so server
                // latency counts in the average.
                val totalTimeMs = System.currentTimeMillis() - startMs
                if (totalTimeMs > 0) {
                    // For example, 5,000,000 bytes in 4,000 ms gives 40,000,000 bits / 4 s /
                    // 1,000,000 = 10 Mbps.
                    result = (sentBytes * 8f) / (totalTimeMs / 1000f) / 1_000_000f
                }
            }

            conn.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
