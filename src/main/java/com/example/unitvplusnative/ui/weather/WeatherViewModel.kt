/*
 * Keeps all weather screen state in one StateFlow and updates it by copying the whole state each
 * time. On creation it restores the saved location list from SharedPreferences JSON, then picks a
 * location and loads its forecast. The location is chosen in this order: the device's last known
 * GPS or network fix, then an IP lookup, then the current selection, then a fixed default.
 * selectLocationAndFetchWeather records the selection before its request starts, so only the
 * response for the latest selection is applied. Search results and saved locations are separate
 * fields of the same state and do not affect each other.
 */
package com.example.unitvplusnative.ui.weather

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.example.unitvplusnative.api.RetrofitClient
import com.example.unitvplusnative.models.DailyForecastItem
import com.example.unitvplusnative.models.WeatherLocation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WeatherViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only this class writes the state; each change replaces the value with a modified copy so
     * collectors of state see a new snapshot.
     */
    private val _state = MutableStateFlow(WeatherState())
    val state: StateFlow<WeatherState> = _state.asStateFlow()

    /**
     * The only key used in this store is "saved_locations_json", which holds the whole saved list
     * as one JSON array.
     */
    private val prefs = application.getSharedPreferences("duckplay_weather_prefs", Context.MODE_PRIVATE)
    /**
     * Used only when no location is detected and none is already selected.
     */
    private val defaultLocation = WeatherLocation("sp", "São Paulo", "SP", "Brasil", -23.5475f, -46.63611f)

    /**
     * Saved locations are loaded first, synchronously. Detection then runs in a coroutine, so the
     * first forecast arrives later.
     */
    init {
        loadSavedLocations()
        detectLocationAndLoadWeather()
    }

    /**
     * A missing key, an empty string, malformed JSON or a JSON null all give an empty list. The
     * stored string is left as it is.
     */
    private fun loadSavedLocations() {
        val locationsJson = prefs.getString("saved_locations_json", null)
        val list = if (!locationsJson.isNullOrEmpty()) {
            try {
                val type = object : TypeToken<List<WeatherLocation>>() {}.type
                Gson().fromJson<List<WeatherLocation>>(locationsJson, type) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList<WeatherLocation>()
        }
        _state.value = _state.value.copy(savedLocations = list)
    }

    fun saveLocation(location: WeatherLocation) {
        val currentList = _state.value.savedLocations.toMutableList()
        // An entry counts as a duplicate if it has the same id or exactly the same coordinates.
        // For example, a second "user_gps" location at new coordinates is ignored, and nothing is
        // written.
        if (currentList.none { it.id == location.id || (it.latitude == location.latitude && it.longitude == location.longitude) }) {
            currentList.add(location)
            _state.value = _state.value.copy(savedLocations = currentList)
            prefs.edit().putString("saved_locations_json", Gson().toJson(currentList)).apply()
        }
    }

    fun removeSavedLocation(location: WeatherLocation) {
        val currentList = _state.value.savedLocations.toMutableList()
        // Removes every entry that matches by id or by coordinates, so more than one entry can go.
        // The list is written back even if nothing was removed.
        currentList.removeAll { it.id == location.id || (it.latitude == location.latitude && it.longitude == location.longitude) }
        _state.value = _state.value.copy(savedLocations = currentList)
        prefs.edit().putString("saved_locations_json", Gson().toJson(currentList)).apply()
    }

    fun detectLocationAndLoadWeather() {
        viewModelScope.launch {
            // Loading is shown during the location lookup as well, before any forecast request
            // starts.
            _state.value = _state.value.copy(isLoading = true, error = null)

            var userLoc: Location? = null
            try {
                // Any exception here, such as a lack of location permission, is logged, and the
                // code moves on to the IP lookup.
                val lm = getApplication<Application>().applicationContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                val gps = lm?.getLastKnownLocation(LocationManager.GPS_PROVIDER)

                val network = lm?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

                // A GPS fix is preferred over a network fix. Both are cached last-known fixes, and
                // no fresh fix is requested.
                userLoc = gps ?: network
            } catch (e: Exception) {
                Log.e("WeatherViewModel", "Erro ao obter GPS", e)
            }

            val detectedLocation = if (userLoc != null) {
                WeatherLocation(
                    id = "user_gps",
                    name = "Sua Localização (GPS)",
                    state = null,
                    country = "Brasil",
                    latitude = userLoc.latitude.toFloat(),
                    longitude = userLoc.longitude.toFloat(),
                    isDeviceLocation = true
                )
            } else {
                // Tenta localizar por IP
                try {
                    val ipResp = RetrofitClient.ipApi.getIpLocation()
                    // The IP result is used only when status is "success" and both coordinates are
                    // present; any other result gives null.
                    if (ipResp.status == "success" && ipResp.lat != null && ipResp.lon != null) {
                        WeatherLocation(
                            id = "user_ip",
                            name = ipResp.city ?: "Sua Cidade",
                            state = ipResp.regionName,
                            country = ipResp.country ?: "Brasil",
                            latitude = ipResp.lat,
                            longitude = ipResp.lon,
                            isDeviceLocation = true
                        )
                    } else null
                } catch (e: Exception) {
                    Log.e("WeatherViewModel", "Erro ao obter IP location", e)
                    null
                }
            }

            // Example: if there is no fix and the IP lookup fails, an already selected location is
            // reloaded. If none is selected either, the default is used.
            selectLocationAndFetchWeather(detectedLocation ?: _state.value.selectedLocation ?: defaultLocation)
        }
    }

    fun selectLocationAndFetchWeather(location: WeatherLocation) {
        // The selection is set synchronously, before the launch, so a later call replaces it at
        // once and makes this call's response stale.
        _state.value = _state.value.copy(selectedLocation = location, isLoading = true, error = null)

        viewModelScope.launch {
            try {
                val resp = RetrofitClient.openMeteoApi.getForecast(
                    latitude = location.latitude,
                    longitude = location.longitude
                )
                // An answer for a location that is no longer selected is dropped.
                if (_state.value.selectedLocation != location) return@launch

                // Compila dailyForecast
                val dailyList = mutableListOf<DailyForecastItem>()
                // The list is built over the indices of time. A shorter array fills missing days
                // with defaults: if time has 7 entries and tempMin has 5, days 6 and 7 get tempMin
                // 0.0f. A null daily or an empty time list clears the forecast.
                resp.daily?.let { dr ->
                    if (dr.time.isNotEmpty()) {
                        for (i in dr.time.indices) {
                            dailyList.add(
                                DailyForecastItem(
                                    date = dr.time[i],
                                    weatherCode = if (i in dr.weatherCode.indices) dr.weatherCode[i] else 0,
                                    tempMax = if (i in dr.tempMax.indices) dr.tempMax[i] else 0.0f,
                                    tempMin = if (i in dr.tempMin.indices) dr.tempMin[i] else 0.0f
                                )
                            )
                        }
                    }
                }

                // error stays null, because it was already cleared when this location was
                // selected.
                _state.value = _state.value.copy(
                    currentData = resp.current,
                    dailyForecast = dailyList,
                    isLoading = false
                )
            } catch (e: Exception) {
                Log.e("WeatherViewModel", "Erro ao buscar previsao", e)
                // A failure is reported only if this location is still selected. The previous
                // currentData and forecast are kept.
                if (_state.value.selectedLocation != location) return@launch
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Não foi possível carregar a previsão. Verifique sua conexão."
                )
            }
        }
    }

    /**
     * A blank query clears the results without sending a request.
     */
    fun searchLocation(query: String) {
        if (query.isBlank()) {
            _state.value = _state.value.copy(searchResults = emptyList())
            return
        }

        viewModelScope.launch {
            _state.value = _state.value.copy(isSearching = true)
            try {
                val resp = RetrofitClient.openMeteoGeocodingApi.searchLocation(query)
                // A null results list gives an empty list. Numeric ids become strings, and a
                // missing country defaults to "Brasil".
                val list = resp.results?.map { dto ->
                    WeatherLocation(
                        id = dto.id.toString(),
                        name = dto.name,
                        state = dto.state,
                        country = dto.country ?: "Brasil",
                        latitude = dto.latitude,
                        longitude = dto.longitude
                    )
                } ?: emptyList()

                _state.value = _state.value.copy(
                    searchResults = list,
                    isSearching = false
                )
            } catch (e: Exception) {
                Log.e("WeatherViewModel", "Erro na busca de locais", e)
                // On failure, earlier results are cleared rather than kept.
                _state.value = _state.value.copy(isSearching = false, searchResults = emptyList())
            }
        }
    }

    fun clearSearch() {
        _state.value = _state.value.copy(searchResults = emptyList(), isSearching = false)
    }

    companion object {
        /**
         * Turns a forecast code into a Portuguese label. Codes that are not listed, including
         * negative ones, give "Tempo Estável". The 0 that fills a missing weatherCode shows as
         * "Céu Limpo".
         */
        fun getWeatherDescription(code: Int): String {
            return when (code) {
                0 -> "Céu Limpo"
                1, 2 -> "Parcialmente Nublado"
                3 -> "Nublado"
                45, 48 -> "Nevoeiro"
                51, 53, 55 -> "Garoa Leve"
                56, 57 -> "Garoa Congelante"
                61, 63 -> "Chuva Moderada"
                65 -> "Chuva Forte"
                66, 67 -> "Chuva Congelante"
                71, 73, 75, 77 -> "Neve"
                80, 81, 82 -> "Pancadas de Chuva"
                85, 86 -> "Pancadas de Neve"
                95 -> "Tempestade"
                96, 99 -> "Tempestade com Granizo"
                else -> "Tempo Estável"
            }
        }
    }
}
