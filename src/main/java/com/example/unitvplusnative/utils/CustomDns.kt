/*
 * Provides a single shared OkHttp Dns that resolves hostnames either with the device resolver or
 * with a JSON DNS-over-HTTPS query to Google or Cloudflare. The choice depends on a mode that is
 * held in a StateFlow and saved in SharedPreferences. init loads the saved mode, and without it
 * the mode starts as system and setMode does not persist changes. lookup reads the mode once per
 * call and serves DoH answers from a five-minute in-memory cache. It falls back to system
 * resolution when DoH throws or yields no addresses, and any mode change empties the cache.
 */
package com.example.unitvplusnative.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * CustomDns — resolvedor de DNS com suporte a DNS-over-HTTPS (DoH).
 *
 * Suporta: System (padrão do aparelho), Cloudflare e Google.
 */
class CustomDns private constructor() : Dns {

    companion object {
        private const val PREFS_NAME = "unitv_dns_prefs"
        private const val KEY_DNS_MODE = "selected_dns_provider"

        const val MODE_SYSTEM = "system"
        const val MODE_CLOUDFLARE = "cloudflare"
        const val MODE_GOOGLE = "google"

        @Volatile
        private var instance: CustomDns? = null

        fun getInstance(): CustomDns {
            return instance ?: synchronized(this) {
                instance ?: CustomDns().also { instance = it }
            }
        }
    }

    /**
     * This is null until init runs, and setMode then updates the mode in memory only.
     */
    private var prefs: SharedPreferences? = null

    // Estado reativo do modo de DNS atual
    private val _currentMode = MutableStateFlow(MODE_SYSTEM)
    /**
     * Observers see the value set by init and by setMode.
     */
    val currentMode: StateFlow<String> = _currentMode.asStateFlow()

    // Cache de IPs resolvidos (domain -> IP List)
    private val dnsCache = ConcurrentHashMap<String, CachedIp>()
    /**
     * An entry older than 300,000 ms is treated as missing and resolved again.
     */
    private val cacheTtlMs = 5 * 60 * 1000L // 5 minutos de cache

    // Cliente HTTP interno para resolver DoH
    private val dohClient: OkHttpClient by lazy {
        // The DoH server's own hostname is resolved with the system resolver, so these requests
        // never pass back through lookup.
        OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .dns(Dns.SYSTEM)
            .build()
    }

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val storedMode = prefs?.getString(KEY_DNS_MODE, MODE_SYSTEM) ?: MODE_SYSTEM
        _currentMode.value = storedMode
        Log.d("CustomDns", "🌐 CustomDns inicializado com modo: $storedMode")
    }

    fun setMode(context: Context, mode: String) {
        // Matching is exact, so any other string, such as "GOOGLE", becomes system mode.
        val validMode = when (mode) {
            MODE_GOOGLE -> MODE_GOOGLE
            MODE_CLOUDFLARE -> MODE_CLOUDFLARE
            else -> MODE_SYSTEM
        }

        // Selecting the current mode again changes nothing and keeps the cache.
        if (_currentMode.value != validMode) {
            _currentMode.value = validMode
            prefs?.edit()?.putString(KEY_DNS_MODE, validMode)?.apply()
            // Limpa o cache para resolver os IPs novamente com o novo DNS
            dnsCache.clear()
            Log.d("CustomDns", "🚀 DNS alterado para: $validMode (cache limpo)")
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val activeMode = _currentMode.value

        // Modo Sistema: usa o DNS do aparelho
        if (activeMode == MODE_SYSTEM) {
            // System mode skips the cache entirely.
            return Dns.SYSTEM.lookup(hostname)
        }

        // Consulta Cache
        val cached = dnsCache[hostname]
        if (cached != null && (System.currentTimeMillis() - cached.timestamp < cacheTtlMs)) {
            return cached.addresses
        }

        // Resolve o domínio via DoH
        var ips: List<InetAddress>? = null
        try {
            ips = resolveViaDoH(hostname, activeMode)
        } catch (e: Exception) {
            Log.w("CustomDns", "⚠️ Falha no DoH para $hostname ($activeMode), usando fallback do sistema: ${e.message}")
        }

        // Empty or failed results are not cached, so the next lookup tries DoH again.
        if (!ips.isNullOrEmpty()) {
            dnsCache[hostname] = CachedIp(ips, System.currentTimeMillis())
            return ips
        }

        // Fallback para o DNS do sistema caso o DoH falhe
        return Dns.SYSTEM.lookup(hostname)
    }

    private fun resolveViaDoH(hostname: String, mode: String): List<InetAddress>? {
        val url = when (mode) {
            // Only A records are requested, and alias records in the answer fail the type filter
            // below and are skipped.
            MODE_GOOGLE -> "https://dns.google/resolve?name=$hostname&type=A"
            MODE_CLOUDFLARE -> "https://cloudflare-dns.com/dns-query?name=$hostname&type=A"
            else -> return null
        }

        val requestBuilder = Request.Builder().url(url)
        if (mode == MODE_CLOUDFLARE) {
            // The Cloudflare endpoint needs this header to answer in JSON, while the Google
            // resolve endpoint returns JSON without it.
            requestBuilder.header("Accept", "application/dns-json")
        }

        val request = requestBuilder.build()
        // This blocks the calling thread for up to the 3-second timeouts, and network or parse
        // exceptions reach lookup's catch.
        val response = dohClient.newCall(request).execute()

        if (!response.isSuccessful) {
            response.close()
            return null
        }

        val bodyStr = response.body?.string() ?: return null
        val json = JSONObject(bodyStr)
        // An answer that lacks any records has no Answer array, which leads to null and then to
        // the system fallback.
        val answers = json.optJSONArray("Answer") ?: return null

        val addresses = mutableListOf<InetAddress>()
        for (i in 0 until answers.length()) {
            val obj = answers.getJSONObject(i)
            val type = obj.optInt("type", 0)
            // Filtra apenas IPV4 (type = 1) e IPV6 (type = 28)
            if (type == 1 || type == 28) {
                val ipStr = obj.optString("data", "")
                if (ipStr.isNotEmpty()) {
                    try {
                        // A literal IP string is parsed without a further lookup, and malformed
                        // entries are dropped one by one.
                        addresses.add(InetAddress.getByName(ipStr))
                    } catch (e: Exception) {
                        // ignora IP inválido
                    }
                }
            }
        }

        // Returning null instead of an empty list lets lookup treat "no addresses" the same way as
        // a failure.
        return if (addresses.isNotEmpty()) addresses else null
    }

    /**
     * The timestamp is the time of caching in milliseconds and is compared against cacheTtlMs.
     */
    private data class CachedIp(
        val addresses: List<InetAddress>,
        val timestamp: Long
    )
}
