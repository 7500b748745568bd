/*
 * Downloads the live stream list from the Xtream API, either for one category or for all of them
 * when no category id is given, and maps each entry to a Channel whose stream URL comes from the
 * repository. Every exception, including HTTP and JSON parsing failures, is caught and returned as
 * a failed Result rather than thrown.
 */
package com.example.unitvplusnative.data

import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.XtreamLiveStream
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

/** Fetches the live channels, optionally filtered by category; any error becomes a failed result. */
internal class FetchLiveStreams(
    private val categoryId: String?,
    private val repository: XtreamRepository
) : suspend (CoroutineScope) -> Result<List<Channel>> {

    override suspend fun invoke(scope: CoroutineScope): Result<List<Channel>> =
        try {
            // A null categoryId sends no category_id parameter, so the request asks for every live
            // stream.
            val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
            val url = repository.buildApiUrl("get_live_streams", params)
            val request = Request.Builder().url(url).build()

            val response = repository.client.newCall(request).execute()
            // Reading the body with string() consumes and closes it, so only this early-exit path
            // has to close the response itself.
            if (!response.isSuccessful) { response.close(); throw Exception("Failed to fetch live streams") }
            val jsonString = response.body?.string() ?: throw Exception("Empty body")
            val type = object : TypeToken<List<XtreamLiveStream>>() {}.type
            val streams: List<XtreamLiveStream> = repository.gson.fromJson(jsonString, type)

            // A stream with no id gets an empty id and a URL built from an empty id, and a missing
            // number falls back to 0.
            Result.success(streams.map { stream ->
                Channel(
                    id = stream.streamId?.toString() ?: "",
                    categoryId = stream.categoryId ?: "",
                    name = stream.name ?: "Desconhecido",
                    logo = stream.streamIcon,
                    streamUrl = repository.getLiveStreamUrl(stream.streamId?.toString() ?: ""),
                    number = stream.num ?: 0
                )
            })
        } catch (e: Exception) {
            Result.failure(e)
        }
}
