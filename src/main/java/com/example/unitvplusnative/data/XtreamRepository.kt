package com.example.unitvplusnative.data

import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.models.EpgProgram
import com.example.unitvplusnative.models.VodCategory
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.models.XtreamCategory
import com.example.unitvplusnative.models.XtreamEpgProgram
import com.example.unitvplusnative.models.XtreamSeriesInfoResponse
import com.example.unitvplusnative.models.XtreamVodInfoResponse
import com.example.unitvplusnative.models.toEpgProgram
import com.example.unitvplusnative.ui.splash.PreloadCatalogue
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Xtream Codes client for the IPTV server saved at login (dnsUrl, username, password): builds the
 * player_api.php and stream URLs and runs the calls, the lists through FetchLiveStreams,
 * FetchVodCategories and FetchVodStreams, with the catalogue kept in DataCache. Every call returns
 * a failed Result on a network error, a non-2xx answer (e.g. 401 for a wrong password) or an
 * unreadable body.
 */
class XtreamRepository(private val settingsRepo: SettingsRepository) {
    /**
     * Public so FetchLiveStreams, FetchVodCategories and FetchVodStreams share this client and its
     * 15 s connect, 30 s read limits.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    val gson = Gson()

    /**
     * Read on every use, so a new login takes effect without rebuilding the repository; one
     * trailing slash is dropped because the paths add their own.
     */
    private val dns: String get() = settingsRepo.dnsUrl.orEmpty().removeSuffix("/")
    private val user: String get() = settingsRepo.username.orEmpty()
    private val pass: String get() = settingsRepo.password.orEmpty()

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    /**
     * Every value is URL-encoded, e.g. a user "a b" becomes "a+b"; extra params follow in map
     * order.
     */
    fun buildApiUrl(action: String, params: Map<String, String> = emptyMap()): String =
        "$dns/player_api.php?username=${encode(user)}&password=${encode(pass)}&action=${encode(action)}" +
            params.entries.joinToString("") { "&${encode(it.key)}=${encode(it.value)}" }

    /**
     * Live channels always use .m3u8; movies and episodes take the extension the server gives.
     */
    fun getLiveStreamUrl(streamId: String): String = "$dns/live/$user/$pass/$streamId.m3u8"
    fun getMovieStreamUrl(streamId: String, ext: String): String = "$dns/movie/$user/$pass/$streamId.$ext"
    fun getEpisodeStreamUrl(id: String, ext: String): String = "$dns/series/$user/$pass/$id.$ext"

    /** Drops what an old TV font cannot draw (emoji, symbols outside Latin-1) and collapses spaces. */
    fun cleanForLegacyTv(text: String): String = text.replace(Regex("[^\\u0000-\\u00FF]"), "").replace(Regex("\\s+"), " ").trim()

    /** The 0-10 rating when it parses and is above 0, else rating_5based doubled, else 0.0. */
    fun parseRating(rating: Any?, rating5Based: Any?): Double =
        rating?.toString()?.toDoubleOrNull()?.takeIf { it > 0 }
            ?: rating5Based?.toString()?.toDoubleOrNull()?.let { it * 2 }
            ?: 0.0

    // Blocking GET of one player_api.php URL; a non-2xx status becomes an exception.
    private fun fetch(url: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP ${response.code} from the IPTV server")
            response.body?.string() ?: throw Exception("Empty body")
        }

    suspend fun getLiveCategories(): Result<List<ChannelCategory>> = withContext(Dispatchers.IO) {
        // Copied under the list's lock so no other thread changes it mid-read. An empty cache
        // counts as not loaded, so an empty server reply is fetched again on every call.
        val cached = synchronized(DataCache.liveCategories) { DataCache.liveCategories.toList() }
        if (cached.isNotEmpty()) return@withContext Result.success(cached)
        try {
            val categories: List<XtreamCategory> =
                gson.fromJson(fetch(buildApiUrl("get_live_categories")), LiveCategoryListType().type)
            val result = categories.map { ChannelCategory(it.categoryId ?: "", cleanForLegacyTv(it.categoryName ?: "Desconhecida")) }
            // Cleared and refilled in one locked block so readers never see a half-filled list.
            synchronized(DataCache.liveCategories) { DataCache.liveCategories.clear(); DataCache.liveCategories.addAll(result) }
            Result.success(result)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Each fetch class runs as the block of withContext, so its blocking call happens on the IO
     * dispatcher.
     */
    suspend fun getLiveStreams(categoryId: String?): Result<List<Channel>> =
        withContext(Dispatchers.IO, FetchLiveStreams(categoryId, this))

    suspend fun getVodCategories(type: String): Result<List<VodCategory>> =
        withContext(Dispatchers.IO, FetchVodCategories(type, this))

    suspend fun getVodStreams(type: String, categoryId: String? = null): Result<List<VodItem>> =
        withContext(Dispatchers.IO, FetchVodStreams(type, categoryId, this))

    suspend fun getVodInfo(id: String): Result<XtreamVodInfoResponse> = withContext(Dispatchers.IO) {
        runCatching { gson.fromJson(fetch(buildApiUrl("get_vod_info", mapOf("vod_id" to id))), XtreamVodInfoResponse::class.java) }
    }

    suspend fun getSeriesInfo(id: String): Result<XtreamSeriesInfoResponse> = withContext(Dispatchers.IO) {
        runCatching { gson.fromJson(fetch(buildApiUrl("get_series_info", mapOf("series_id" to id))), XtreamSeriesInfoResponse::class.java) }
    }

    /** The short EPG of one channel ({"epg_listings": [...]}), ordered by start time. */
    suspend fun getXtreamEpg(streamId: String): Result<List<EpgProgram>> = withContext(Dispatchers.IO) {
        runCatching {
            // A missing epg_listings key gives null, which orEmpty turns into an empty list; an
            // answer that is not an object throws.
            val listings = JsonParser.parseString(fetch(buildApiUrl("get_short_epg", mapOf("stream_id" to streamId)))).asJsonObject.get("epg_listings")
            val programs: List<XtreamEpgProgram>? = gson.fromJson(listings, object : TypeToken<List<XtreamEpgProgram>>() {}.type)
            // sortedWith is stable, so programs with equal start times keep the server's order.
            programs.orEmpty().map { it.toEpgProgram() }.sortedWith(EpgProgramStartOrder())
        }
    }

    /** Drops the cached catalogue and loads it again, as the splash screen does at start. */
    suspend fun refreshPlaylist() {
        // Cleared first, so the reload that follows cannot be served from old entries.
        DataCache.clear()
        withContext(Dispatchers.IO, PreloadCatalogue(this))
    }
}
