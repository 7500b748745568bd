/*
 * Loads the titles of one VOD category, or of every category when the id is null. The same
 * response body is parsed in one of two shapes, series entries or movie streams, depending on the
 * type. Results are cached in DataCache.vodStreams under a key combining type and category, so
 * browsing the same category again avoids the network. Errors of any kind become a failed Result
 * and are not cached.
 */
package com.example.unitvplusnative.data

import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.models.XtreamSeries
import com.example.unitvplusnative.models.XtreamVodStream
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

/** Fetches series or movies of a category, served from the cache when already loaded. */
internal class FetchVodStreams(
    private val typeStr: String,
    private val categoryId: String?,
    private val repository: XtreamRepository
) : suspend (CoroutineScope) -> Result<List<VodItem>> {

    override suspend fun invoke(scope: CoroutineScope): Result<List<VodItem>> {
        // A null categoryId is written into the key as the text null. For example, type "movie"
        // with no category gives "movie_null", while "series" with category 12 gives "series_12".
        val cacheKey = "${typeStr}_${categoryId}"
        val cached = com.example.unitvplusnative.data.DataCache.vodStreams[cacheKey]
        if (cached != null) return Result.success(cached)

        return try {
            // Only "series" selects the series endpoint, and every other type string requests
            // movie streams.
            val action = if (typeStr == "series") "get_series" else "get_vod_streams"
            val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
            val url = repository.buildApiUrl(action, params)
            val request = Request.Builder().url(url).build()

            val response = repository.client.newCall(request).execute()
            if (!response.isSuccessful) { response.close(); throw Exception("Failed to fetch VOD streams") }
            val jsonString = response.body?.string() ?: throw Exception("Empty body")

            if (typeStr == "series") {
                val type = object : TypeToken<List<XtreamSeries>>() {}.type
                val series: List<XtreamSeries> = repository.gson.fromJson(jsonString, type)
                // Series get no stream URL here. The year is taken from the first four characters
                // of releaseDate, so "2019-05-01" yields 2019, while a null date or text that
                // toInt rejects yields 0. Genre and cast are split on commas and trimmed, so
                // "Drama, Crime" becomes [Drama, Crime].
                val resultList = series.map { show ->
                    VodItem(
                        id = show.seriesId?.toString() ?: "",
                        type = "series",
                        title = show.name ?: "Sem Nome",
                        poster = show.cover,
                        backdrop = show.backdropPath?.firstOrNull(),
                        rating = repository.parseRating(show.rating, show.rating5Based),
                        year = try { show.releaseDate?.take(4)?.toInt() } catch (e: Exception) { null } ?: 0,
                        genre = show.genre?.split(",")?.map { it.trim() },
                        description = show.plot,
                        director = show.director,
                        cast = show.cast?.split(",")?.map { it.trim() },
                        streamUrl = null,
                        categoryId = show.categoryId
                    )
                }
                com.example.unitvplusnative.data.DataCache.vodStreams[cacheKey] = resultList
                Result.success(resultList)
            } else {
                val type = object : TypeToken<List<XtreamVodStream>>() {}.type
                val streams: List<XtreamVodStream> = repository.gson.fromJson(jsonString, type)
                // Movies always get year 0. Their stream URL is built from the stream id and
                // container extension, and the extension defaults to mp4 when it is missing.
                val resultList = streams.map { stream ->
                    VodItem(
                        id = stream.streamId?.toString() ?: "",
                        type = "movie",
                        title = stream.name ?: "Sem Nome",
                        poster = stream.streamIcon,
                        rating = repository.parseRating(stream.rating, stream.rating5Based),
                        year = 0,
                        streamUrl = repository.getMovieStreamUrl(stream.streamId?.toString() ?: "", stream.containerExtension ?: "mp4"),
                        categoryId = stream.categoryId
                    )
                }
                com.example.unitvplusnative.data.DataCache.vodStreams[cacheKey] = resultList
                Result.success(resultList)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
