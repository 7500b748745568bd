package com.example.unitvplusnative.data

import com.example.unitvplusnative.models.KaraokeClip
import com.example.unitvplusnative.models.KaraokeClipResponse
import com.example.unitvplusnative.models.KaraokeGenre
import com.example.unitvplusnative.models.KaraokeGenreResponse
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Karaoke API client: the genres, and the clips of one genre endpoint (relative to the base, e.g.
 * "genre/rock"). The base comes from login, or the default one when login gave none.
 */
class KaraokeRepository(baseUrl: String?) {
    /**
     * A null or blank base falls back to the default; the base is made to end in a slash so paths
     * join by plain concatenation.
     */
    private val base = baseUrl?.takeIf { it.isNotBlank() }?.removeSuffix("/")?.plus("/") ?: "https://karaoke.streamhub.example/api/"
    private val client = OkHttpClient()
    private val gson = Gson()

    suspend fun getGenres(): Result<List<KaraokeGenre>> =
        get("genres", KaraokeGenreResponse::class.java).map { it.genres.orEmpty() }

    /**
     * A leading slash is stripped, so "/genre/rock" and "genre/rock" reach the same URL.
     */
    suspend fun getClips(endpoint: String): Result<List<KaraokeClip>> =
        get(endpoint.removePrefix("/"), KaraokeClipResponse::class.java).map { it.clips.orEmpty() }

    // Any network error, non-2xx status or unreadable body becomes a failed Result.
    private suspend fun <T> get(path: String, type: Class<T>): Result<T> = withContext(Dispatchers.IO) {
        runCatching {
            client.newCall(Request.Builder().url(base + path).build()).execute().use { response ->
                if (!response.isSuccessful) throw Exception("HTTP ${response.code} from the karaoke API")
                // Gson returns null for a null body or a JSON null, which is reported as Empty
                // body.
                gson.fromJson(response.body?.string(), type) ?: throw Exception("Empty body")
            }
        }
    }
}
