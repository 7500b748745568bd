/*
 * Downloads an XMLTV programme guide from the server configured in the settings, parses it into
 * programme events grouped by channel id, and answers lookups for a channel's current programme or
 * its whole schedule. loadEpg gates reloads with a one-hour interval and an in-progress flag, then
 * does the download on a new thread. parseXmlTv streams the document with a pull parser into a
 * local map and only publishes it at the end, so readers never see a half-built guide. getProgram
 * and getEvents only read the published map.
 */
package com.example.unitvplusnative.utils

import android.util.Log
import android.util.Xml
import com.example.unitvplusnative.data.SettingsRepository
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.xmlpull.v1.XmlPullParser

/**
 * Programme lists per XMLTV channel id. After each successful parse the map takes a complete
 * temporary map's lists, then drops the channels that it lacks.
 */
object EpgManager {
    // Chave: channel id do XMLTV
    // Valor: Lista de Programas
    private val epgData = ConcurrentHashMap<String, List<EpgEvent>>()
    /**
     * Set before the worker starts and cleared on each of its exit paths; while it is true,
     * further loadEpg calls report false at once.
     */
    private var isUpdating = false
    /**
     * Only set after a parse finishes; zero means no guide has been loaded yet.
     */
    private var lastUpdate = 0L
    private const val UPDATE_INTERVAL = 3600000L // 1 hora

    /**
     * Events are kept in document order, so this returns the first one whose start is at or before
     * now and whose stop is after now; a show running 10:00 to 11:00 no longer matches at exactly
     * 11:00.
     */
    fun getProgram(channelId: String): EpgEvent? {
        val events = epgData[channelId] ?: return null
        val now = System.currentTimeMillis()
        return events.find { it.start <= now && it.stop > now }
    }

    fun getEvents(channelId: String): List<EpgEvent>? {
        // Returns a new sorted copy on each call; the stored list keeps document order.
        return epgData[channelId]?.sortedBy { it.start }
    }

    fun loadEpg(settings: SettingsRepository, onComplete: (Boolean) -> Unit) {
        // Both conditions are needed: a parse that kept no channels leaves the map empty, so the
        // next call downloads again even within the hour.
        if (System.currentTimeMillis() - lastUpdate < UPDATE_INTERVAL && epgData.isNotEmpty()) {
            onComplete(true)
            return
        }

        // A call made while a download runs gets false synchronously instead of starting a second
        // thread.
        if (isUpdating) {
            onComplete(false)
            return
        }

        isUpdating = true
        
        // From here on onComplete is called on this worker thread, not on the caller's thread.
        Thread {
            try {
                val dns = settings.dnsUrl ?: ""
                val user = settings.username ?: ""
                val pass = settings.password ?: ""

                if (dns.isEmpty()) {
                    isUpdating = false
                    onComplete(false)
                    return@Thread
                }

                // Monta URL XMLTV (padrao Xtream UI)
                // http://server:port/xmltv.php?username=u&password=p
                val baseUrl = if (dns.endsWith("/")) dns else "$dns/"
                // User and password are URL-encoded, so for example a space becomes "+".
                val xmltvUrl = "${baseUrl}xmltv.php?username=${java.net.URLEncoder.encode(user, "UTF-8")}&password=${java.net.URLEncoder.encode(pass, "UTF-8")}"
                
                // Logs only the base path, leaving out the query that carries the credentials.
                Log.d("EpgManager", "Downloading EPG from ${baseUrl}xmltv.php")

                val url = URL(xmltvUrl)
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 60000 // 60s
                conn.readTimeout = 60000
                conn.requestMethod = "GET"
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")

                // Any status other than 200, including other 2xx codes, counts as a failure.
                if (conn.responseCode == 200) {
                    val inputStream = conn.inputStream
                    // A parse exception reaches the catch below, and the published map stays as it
                    // was because publishing is the last step of parseXmlTv.
                    inputStream.use { parseXmlTv(it) }
                    lastUpdate = System.currentTimeMillis()
                    isUpdating = false
                    onComplete(true)
                } else {
                    Log.e("EpgManager", "Failed to download EPG: Code ${conn.responseCode}")
                    isUpdating = false
                    onComplete(false)
                }

            } catch (e: Exception) {
                Log.e("EpgManager", "Error loading EPG", e)
                isUpdating = false
                onComplete(false)
            }
        }.start()
    }

    private fun parseXmlTv(inputStream: InputStream) {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        // A null encoding lets the parser take it from the document's XML declaration.
        parser.setInput(inputStream, null)

        var eventType = parser.eventType
        
        // Temp map para construir a lista antes de publicar
        val tempMap = java.util.HashMap<String, MutableList<EpgEvent>>()
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Null for non-tag events, but only read when the event is START_TAG.
            val tagName = parser.name
            
            if (eventType == XmlPullParser.START_TAG) {
                when (tagName) {
                    "programme" -> {
                        val channelId = parser.getAttributeValue(null, "channel")
                        val startStr = parser.getAttributeValue(null, "start")
                        val stopStr = parser.getAttributeValue(null, "stop")
                        
                        var title: String? = null
                        var desc: String? = null
                        
                        // Loop interno para ler os subtags desse programa
                        while (true) {
                            // Consumes events up to the closing programme tag, reading title and
                            // desc and skipping any other child element whole.
                            val innerType = parser.next()
                            if (innerType == XmlPullParser.END_TAG && parser.name == "programme") {
                                break
                            }
                            if (innerType == XmlPullParser.START_TAG) {
                                if (parser.name == "title") {
                                    title = readText(parser)
                                } else if (parser.name == "desc") {
                                    desc = readText(parser)
                                } else {
                                    skip(parser)
                                }
                            }
                        }
                        
                        // A programme needs a channel, title, start and stop to be kept; desc may
                        // be missing.
                        if (channelId != null && title != null && startStr != null && stopStr != null) {
                            // Parse Date format usually: 20231026181500 +0000
                            // Java standard: yyyyMMddHHmmss Z
                            val start = parseDate(startStr)
                            val stop = parseDate(stopStr)
                            
                            if (start != null && stop != null) {
                                // Descarta programas que terminaram ha mais de uma hora
                                if (stop.time > System.currentTimeMillis() - 3600000) { // keep last hour + future
                                    val event = EpgEvent(title, start.time, stop.time, desc)
                                    
                                    if (!tempMap.containsKey(channelId)) {
                                        tempMap[channelId] = ArrayList()
                                    }
                                    tempMap[channelId]?.add(event)
                                }
                            }
                        }
                    }
                    "channel" -> {
                    }
                }
            }
            eventType = parser.next()
        }
        
        // Atualiza instancia global
        epgData.putAll(tempMap)
        // Removes channels absent from this parse; between these two calls a reader can still see
        // such a channel's old list.
        epgData.keys.retainAll(tempMap.keys)
        Log.d("EpgManager", "EPG Parsed: ${epgData.size} channels with events.")
    }

    private fun readText(parser: XmlPullParser): String {
        var result = ""
        // For an empty element, next() returns its END_TAG and the result is "", so an empty title
        // still counts as present.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }
        return result
    }

    private fun skip(parser: XmlPullParser) {
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        // Depth starts at 1 for the current start tag, so the loop stops on its matching end tag
        // with every nested element consumed.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    private fun parseDate(dateStr: String): Date? {
        return try {
            // Tenta formato completo XMLTV
            val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
            sdf.parse(dateStr)
        } catch (e: Exception) {
            try {
                 // Tenta sem timezone explicito (usa o fuso local)
                 val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                 sdf.parse(dateStr)
            } catch (e2: Exception) {
                null
            }
        }
    }
}
