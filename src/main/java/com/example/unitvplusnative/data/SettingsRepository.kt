/*
 * Stores app settings, login session values and favorites in a private SharedPreferences store,
 * and mirrors ten session and API URL fields into a JSON file in the app's files directory. On
 * construction the file is read and any key that differs is copied into preferences, so at startup
 * the file's values win. Each mirrored setter commits to preferences first and then rebuilds the
 * whole file from the getters. Favorites live in string sets: channel favorites as raw ids, VOD
 * and karaoke favorites as one Gson-encoded JSON string per item, matched by id or url when
 * toggled.
 */
package com.example.unitvplusnative.data

import android.content.Context
import android.content.SharedPreferences
import com.example.unitvplusnative.models.KaraokeClip
import com.example.unitvplusnative.models.VodItem
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class SettingsRepository(private val context: Context) {
    /**
     * Every getter reads straight from this store with no in-memory cache, and every write uses
     * commit(), which writes synchronously and blocks the calling thread.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("unitv_settings", Context.MODE_PRIVATE)

    /**
     * Resolved on first access, which happens in init through loadSessionFile; it stays null if
     * filesDir is missing or throws, and then saving and loading the file silently do nothing.
     */
    private val sessionFile: File? by lazy {
        try {
            val filesDir = context.filesDir
            if (filesDir != null) {
                if (!filesDir.exists()) {
                    filesDir.mkdirs()
                }
                File(filesDir, "duckplay_session.json")
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The JSON is built from the getters, not from the value being set, so each setter must commit
     * to preferences before calling this; a null getter is written as a JSON null property.
     */
    private fun saveSessionFile() {
        try {
            val file = sessionFile ?: return
            val jsonObj = JsonObject().apply {
                addProperty("dns_url", dnsUrl)
                addProperty("username", username)
                addProperty("password", password)
                addProperty("auth_token", authToken)
                addProperty("expiration_date", expirationDate)
                addProperty("login_mode", loginMode)
                addProperty("api_karaoke_url", apiKaraokeUrl)
                addProperty("api_radio_url", apiRadioUrl)
                addProperty("api_weather_url", apiWeatherUrl)
                addProperty("api_games_url", apiGamesUrl)
            }
            // The whole file is overwritten on every save; any error is swallowed, so preferences
            // can end up ahead of the file.
            file.writeText(jsonObj.toString())
        } catch (e: Exception) {
            // Ignore storage errors
        }
    }

    private fun loadSessionFile() {
        try {
            val file = sessionFile ?: return
            if (file.exists()) {
                val fileContent = file.readText()
                if (fileContent.isNotEmpty()) {
                    val jsonObj = JsonParser.parseString(fileContent).asJsonObject
                    // A key that is absent or holds JSON null becomes null here, and that null is
                    // then pushed into preferences below.
                    val dns = jsonObj.get("dns_url")?.takeUnless { it.isJsonNull }?.asString
                    val user = jsonObj.get("username")?.takeUnless { it.isJsonNull }?.asString
                    val pass = jsonObj.get("password")?.takeUnless { it.isJsonNull }?.asString
                    val token = jsonObj.get("auth_token")?.takeUnless { it.isJsonNull }?.asString
                    val expDate = jsonObj.get("expiration_date")?.takeUnless { it.isJsonNull }?.asString
                    val loginModeVal = jsonObj.get("login_mode")?.takeUnless { it.isJsonNull }?.asString
                    val karaoke = jsonObj.get("api_karaoke_url")?.takeUnless { it.isJsonNull }?.asString
                    val radio = jsonObj.get("api_radio_url")?.takeUnless { it.isJsonNull }?.asString
                    val weather = jsonObj.get("api_weather_url")?.takeUnless { it.isJsonNull }?.asString
                    val games = jsonObj.get("api_games_url")?.takeUnless { it.isJsonNull }?.asString

                    // Synchronize to SharedPreferences if missing or mismatched
                    val editor = prefs.edit()
                    var needsCommit = false

                    // putString with null removes the key, so a field missing from the file clears
                    // it in preferences: if preferences hold username "a" and the file has none,
                    // the username is removed.
                    if (prefs.getString("dns_url", null) != dns) { editor.putString("dns_url", dns); needsCommit = true }
                    if (prefs.getString("username", null) != user) { editor.putString("username", user); needsCommit = true }
                    if (prefs.getString("password", null) != pass) { editor.putString("password", pass); needsCommit = true }
                    if (prefs.getString("auth_token", null) != token) { editor.putString("auth_token", token); needsCommit = true }
                    if (prefs.getString("expiration_date", null) != expDate) { editor.putString("expiration_date", expDate); needsCommit = true }
                    if (prefs.getString("login_mode", null) != loginModeVal) { editor.putString("login_mode", loginModeVal); needsCommit = true }
                    if (prefs.getString("api_karaoke_url", null) != karaoke) { editor.putString("api_karaoke_url", karaoke); needsCommit = true }
                    if (prefs.getString("api_radio_url", null) != radio) { editor.putString("api_radio_url", radio); needsCommit = true }
                    if (prefs.getString("api_weather_url", null) != weather) { editor.putString("api_weather_url", weather); needsCommit = true }
                    if (prefs.getString("api_games_url", null) != games) { editor.putString("api_games_url", games); needsCommit = true }

                    // Disk is touched only when at least one of the ten keys differed; a parse
                    // error anywhere above skips the sync entirely.
                    if (needsCommit) {
                        editor.commit()
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore parsing errors
        }
    }

    /**
     * Must stay below the prefs declaration, since initializers run in order and loadSessionFile
     * reads prefs.
     */
    init {
        // Load session on creation from its file in the app's private storage
        loadSessionFile()
    }

    /**
     * Same pattern as the other mirrored fields: commit the one key, then rewrite all ten fields
     * to the session file.
     */
    var authToken: String?
        get() = prefs.getString("auth_token", null)
        set(value) {
            prefs.edit().putString("auth_token", value).commit()
            saveSessionFile()
        }

    var loginMode: String?
        get() = prefs.getString("login_mode", null)
        set(value) {
            prefs.edit().putString("login_mode", value).commit()
            saveSessionFile()
        }

    var dnsUrl: String?
        get() = prefs.getString("dns_url", null)
        set(value) {
            prefs.edit().putString("dns_url", value).commit()
            saveSessionFile()
        }

    var username: String?
        get() = prefs.getString("username", null)
        set(value) {
            prefs.edit().putString("username", value).commit()
            saveSessionFile()
        }

    var password: String?
        get() = prefs.getString("password", null)
        set(value) {
            prefs.edit().putString("password", value).commit()
            saveSessionFile()
        }

    /**
     * Not part of the session file, so this value, like planName, parentalPin and the notification
     * version, exists only in preferences.
     */
    var m3uUrl: String?
        get() = prefs.getString("m3u_url", null)
        set(value) {
            prefs.edit().putString("m3u_url", value).commit()
        }

    var expirationDate: String?
        get() = prefs.getString("expiration_date", null)
        set(value) {
            prefs.edit().putString("expiration_date", value).commit()
            saveSessionFile()
        }

    var planName: String?
        get() = prefs.getString("plan_name", null)
        set(value) {
            prefs.edit().putString("plan_name", value).commit()
        }

    /**
     * Returns -1 when nothing has been stored yet.
     */
    var lastReadNotificationVersion: Int
        get() = prefs.getInt("last_read_notification_version", -1)
        set(value) {
            prefs.edit().putInt("last_read_notification_version", value).commit()
        }

    var parentalPin: String?
        get() = prefs.getString("parental_pin", null)
        set(value) {
            prefs.edit().putString("parental_pin", value).commit()
        }

    /**
     * Clears every key, favorites included, and deletes the session file, so the next construction
     * has nothing to restore.
     */
    fun clearAll() {
        prefs.edit().clear().commit()
        try {
            val file = sessionFile
            if (file != null && file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
        }
    }

    var apiKaraokeUrl: String?
        get() = prefs.getString("api_karaoke_url", null)
        set(value) {
            prefs.edit().putString("api_karaoke_url", value).commit()
            saveSessionFile()
        }

    var apiRadioUrl: String?
        get() = prefs.getString("api_radio_url", null)
        set(value) {
            prefs.edit().putString("api_radio_url", value).commit()
            saveSessionFile()
        }

    var apiWeatherUrl: String?
        get() = prefs.getString("api_weather_url", null)
        set(value) {
            prefs.edit().putString("api_weather_url", value).commit()
            saveSessionFile()
        }

    var apiGamesUrl: String?
        get() = prefs.getString("api_games_url", null)
        set(value) {
            prefs.edit().putString("api_games_url", value).commit()
            saveSessionFile()
        }

    /**
     * Lowercases once, then matches "adult", "+18" or any hit of the hotWord regex anywhere in the
     * name; "Adults Only" becomes "adults only" and returns true.
     */
    fun isAdultCategory(name: String): Boolean {
        val lower = name.lowercase()
        return lower.contains("adult") || lower.contains("+18") || com.example.unitvplusnative.utils.AdultContentFilter.hotWord.containsMatchIn(lower)
    }

    var lastChannelId: String?
        get() = prefs.getString("last_channel_id", null)
        set(value) {
            prefs.edit().putString("last_channel_id", value).commit()
        }

    var lastCategoryId: String?
        get() = prefs.getString("last_category_id", null)
        set(value) {
            prefs.edit().putString("last_category_id", value).commit()
        }

    /**
     * The getter falls back to an empty set; callers copy it before changing it, as toggleFavorite
     * does.
     */
    var favoriteChannels: Set<String>
        get() = prefs.getStringSet("favorite_channels", emptySet()) ?: emptySet()
        set(value) {
            prefs.edit().putStringSet("favorite_channels", value).commit()
        }

    /**
     * Flips membership and writes the whole set back: with {"5"}, toggling "5" gives {} and
     * toggling "7" gives {"5","7"}.
     */
    fun toggleFavorite(channelId: String) {
        val current = favoriteChannels.toMutableSet()
        if (current.contains(channelId)) {
            current.remove(channelId)
        } else {
            current.add(channelId)
        }
        favoriteChannels = current
    }

    // --- VOD Favorites ---

    private var favoriteVodItemsJson: Set<String>
        get() = LinkedHashSet(prefs.getStringSet("favorite_vod_items", emptySet()) ?: emptySet())
        set(value) {
            // Both accessors copy into a LinkedHashSet so callers never hold the set instance
            // preferences returned; toggleVodFavorite writes the key directly rather than through
            // this setter.
            prefs.edit().putStringSet("favorite_vod_items", LinkedHashSet(value)).commit()
        }

    /**
     * Entries that fail to decode are dropped rather than failing the list, and the survivors are
     * sorted by title.
     */
    fun getFavoriteVodItems(): List<VodItem> {
        val gson = com.google.gson.Gson()
        return favoriteVodItemsJson.mapNotNull { json ->
            try {
                gson.fromJson(json, VodItem::class.java)
            } catch (e: Exception) {
                null
            }
        }.sortedBy { it.title }
    }

    /**
     * Decodes every stored entry in turn until one has a matching id; undecodable entries count as
     * no match.
     */
    fun isVodFavorite(id: String): Boolean {
        val gson = com.google.gson.Gson()
        return favoriteVodItemsJson.any { json ->
            try {
                val item = gson.fromJson(json, VodItem::class.java)
                item.id == id
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Items are matched by id only, so an existing favorite is removed even if a different
     * modality is passed; a new item is stored with favoriteModality set when modality is
     * non-null, otherwise as given.
     */
    fun toggleVodFavorite(item: VodItem, modality: String? = null) {
        val gson = com.google.gson.Gson()
        val currentSet = favoriteVodItemsJson.toMutableSet()
        
        val existingJson = currentSet.find { json ->
            try {
                gson.fromJson(json, VodItem::class.java).id == item.id
            } catch (e: Exception) {
                false
            }
        }

        if (existingJson != null) {
            currentSet.remove(existingJson)
            android.util.Log.d("VOD_FAV", "toggleVodFavorite: Removed item ${item.title}. New size: ${currentSet.size}")
        } else {
            val updatedItem = if (modality != null) item.copy(favoriteModality = modality) else item
            val newJson = gson.toJson(updatedItem)
            currentSet.add(newJson)
            android.util.Log.d("VOD_FAV", "toggleVodFavorite: Added item ${item.title} with modality ${modality}. New size: ${currentSet.size}")
        }
        
        // The key is removed and committed first, then the new set goes in with a second commit,
        // so between the two writes a reader sees no VOD favorites.
        prefs.edit().remove("favorite_vod_items").commit()
        
        // The commit result and the re-read set are used only for the debug log line below.
        val success = prefs.edit().putStringSet("favorite_vod_items", HashSet(currentSet)).commit()
        val currentInPrefs = prefs.getStringSet("favorite_vod_items", emptySet())
        android.util.Log.d("VOD_FAV", "toggleVodFavorite: Write success: $success. Set size in prefs now: ${currentInPrefs?.size}")
    }

    // --- Karaoke Favorites ---

    private var favoriteKaraokeItemsJson: Set<String>
        get() = LinkedHashSet(prefs.getStringSet("favorite_karaoke_items", emptySet()) ?: emptySet())
        set(value) {
            // Same copying as the VOD accessors; toggleKaraokeFavorite also bypasses this setter.
            prefs.edit().putStringSet("favorite_karaoke_items", LinkedHashSet(value)).commit()
        }

    /**
     * Undecodable entries are skipped and the rest sorted by name.
     */
    fun getFavoriteKaraokeClips(): List<KaraokeClip> {
        val gson = com.google.gson.Gson()
        return favoriteKaraokeItemsJson.mapNotNull { json ->
            try {
                gson.fromJson(json, KaraokeClip::class.java)
            } catch (e: Exception) {
                null
            }
        }.sortedBy { it.name }
    }

    /**
     * The clip url is the identity for karaoke favorites; a stored clip with a different name but
     * the same url still matches.
     */
    fun isKaraokeFavorite(url: String): Boolean {
        val gson = com.google.gson.Gson()
        return favoriteKaraokeItemsJson.any { json ->
            try {
                val item = gson.fromJson(json, KaraokeClip::class.java)
                item.url == url
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Toggles by url with no extra field added, so re-adding stores the clip exactly as passed.
     */
    fun toggleKaraokeFavorite(clip: KaraokeClip) {
        val gson = com.google.gson.Gson()
        val currentSet = favoriteKaraokeItemsJson.toMutableSet()
        
        val existingJson = currentSet.find { json ->
            try {
                gson.fromJson(json, KaraokeClip::class.java).url == clip.url
            } catch (e: Exception) {
                false
            }
        }

        if (existingJson != null) {
            currentSet.remove(existingJson)
        } else {
            val newJson = gson.toJson(clip)
            currentSet.add(newJson)
        }
        
        // Same two-commit write as for VOD favorites: the key is absent between the remove and the
        // put.
        prefs.edit().remove("favorite_karaoke_items").commit()
        prefs.edit().putStringSet("favorite_karaoke_items", HashSet(currentSet)).commit()
    }
}
