/*
 * Loads movie or series categories, first checking DataCache.vodCategories under the type string
 * and calling the API only on a miss. On success the mapped list is stored under that key, so
 * later calls for the same type skip the network. Failures come back as a failed Result and
 * nothing is cached, so the next call tries the request again.
 */
package com.example.unitvplusnative.data

import com.example.unitvplusnative.models.VodCategory
import com.example.unitvplusnative.models.XtreamCategory
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

/** Fetches movie or series categories, served from the cache when already loaded. */
internal class FetchVodCategories(
    private val typeStr: String,
    private val repository: XtreamRepository
) : suspend (CoroutineScope) -> Result<List<VodCategory>> {

    override suspend fun invoke(scope: CoroutineScope): Result<List<VodCategory>> {
        // An empty cached list still counts as a hit, because only a null lookup falls through to
        // the request.
        val cached = com.example.unitvplusnative.data.DataCache.vodCategories[typeStr]
        if (cached != null) return Result.success(cached)

        return try {
            // Any type string other than "series" is treated as movies.
            val action = if (typeStr == "series") "get_series_categories" else "get_vod_categories"
            val url = repository.buildApiUrl(action)
            val request = Request.Builder().url(url).build()

            val response = repository.client.newCall(request).execute()
            if (!response.isSuccessful) { response.close(); throw Exception("Failed to fetch VOD categories") }
            val jsonString = response.body?.string() ?: throw Exception("Empty body")
            val type = object : TypeToken<List<XtreamCategory>>() {}.type
            val categories: List<XtreamCategory> = repository.gson.fromJson(jsonString, type)

            val resultList = categories.map {
                VodCategory(
                    id = it.categoryId ?: "",
                    name = repository.cleanForLegacyTv(it.categoryName ?: "Desconhecida")
                )
            }
            com.example.unitvplusnative.data.DataCache.vodCategories[typeStr] = resultList
            Result.success(resultList)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
