/*
 * Keeps the radio screen's state in one StateFlow and fills it from the RadioBrowser API, with a
 * built-in station list used when the request fails. On creation the view model sets the fixed
 * category list, selects the first category and starts the fetch. The fetch turns each API station
 * into a RadioStation, assigns it one category using keyword and region rules, and keeps the full
 * result in a cache. Choosing a category filters that cache without touching the network. The
 * playback methods only record the current station and its flags in the state, and nothing here
 * plays audio.
 */
package com.example.unitvplusnative.ui.radio

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitvplusnative.api.RetrofitClient
import com.example.unitvplusnative.models.RadioCategory
import com.example.unitvplusnative.models.RadioStation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Coroutines run in viewModelScope, so a fetch that is still in flight is cancelled when the view
 * model is cleared.
 */
class RadioViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every update goes through copy on _state.value, so each change keeps the fields it does not
     * name, and state exposes the same flow read-only.
     */
    private val _state = MutableStateFlow(RadioState())
    val state: StateFlow<RadioState> = _state.asStateFlow()

    /**
     * The first entry ("pop_top") is the default selection. Each id must equal a string returned
     * by categorizeStation, or filtering by that category finds no stations.
     */
    private val allCategories = listOf(
        RadioCategory("pop_top", "Pop & Variedades", "music"),
        RadioCategory("sertanejo", "Sertanejo & Modão", "guitar"),
        RadioCategory("noticias", "Notícias & Esportes", "news"),
        RadioCategory("rock", "Rock & Pop Rock", "rock"),
        RadioCategory("gospel", "Gospel & Religiosa", "church"),
        RadioCategory("mpb_samba", "MPB, Samba & Pagode", "mic"),
        RadioCategory("eletronica", "Eletrônica & Dance", "disco"),
        RadioCategory("norte_nordeste", "Norte & Nordeste", "radio"),
        RadioCategory("sul_sudeste", "Sul & Sudeste", "radio"),
        RadioCategory("centro_oeste", "Centro-Oeste & DF", "radio")
    )

    /**
     * Holds the full mapped list and stays empty until the first fetch succeeds or fails. Because
     * selectCategory filters it, choosing a category before then gives an empty stations list.
     */
    private var apiStationsCache = listOf<RadioStation>()

    init {
        _state.value = RadioState(
            categories = allCategories,
            selectedCategory = allCategories.first(),
            isLoading = true
        )
        fetchRadioBrowserStations()
    }

    /**
     * Can be called again to refresh the list. Each call launches a new coroutine, and its result
     * replaces both the cache and the visible stations.
     */
    fun fetchRadioBrowserStations() {
        viewModelScope.launch {
            try {
                // Sets loading and clears error before the request, so a refresh starts from the
                // same state as the first load.
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // Busca as rádios do Brasil no RadioBrowser API (limitado a 250)
                val apiResponse = RetrofitClient.radioBrowserApi.getBrazilStations(limit = 250)
                
                // Filtra as URLs resolvidas inválidas e nomes vazios
                val validStations = apiResponse.filter { !it.urlResolved.isNullOrEmpty() && it.name.isNotBlank() }
                
                // The index counts only stations that passed the filter, so "radio_3" is the
                // fourth valid station. Tags "pop,hits,brasil,80s" give the description "pop,
                // hits, brasil", and null tags give "Rádio Ao Vivo". countryCode is "BR" only when
                // state is non-empty and null otherwise. location falls back to "Brasil" only when
                // state is null, so an empty state stays empty.
                val mappedStations = validStations.mapIndexed { index, station ->
                    RadioStation(
                        id = station.stationUuid.takeIf { it.isNotEmpty() } ?: "radio_$index",
                        name = cleanStationName(station.name),
                        categoryId = categorizeStation(station.tags ?: "", station.name, station.state ?: ""),
                        streamUrl = station.urlResolved!!,
                        logoUrl = station.favicon,
                        description = station.tags?.split(",")?.take(3)?.joinToString(", ") ?: "Rádio Ao Vivo",
                        location = station.state ?: "Brasil",
                        countryCode = station.state?.takeIf { it.isNotEmpty() }?.let { "BR" }
                    )
                }
                
                apiStationsCache = mappedStations
                
                // Atualiza o estado com as rádios da categoria selecionada
                val currentCat = _state.value.selectedCategory ?: allCategories.first()
                // selectedCategory is read after the request finishes rather than at launch, so a
                // category picked while loading is still applied.
                val filtered = apiStationsCache.filter { it.categoryId == currentCat.id }
                
                // If no station matches the selected category, the first 30 stations of the whole
                // list are shown instead. For example, zero "centro_oeste" matches shows 30 mixed
                // stations.
                _state.value = _state.value.copy(
                    isLoading = false,
                    stations = filtered.takeIf { it.isNotEmpty() } ?: apiStationsCache.take(30)
                )
            } catch (e: Exception) {
                // Any failure, including a network or parse error, ends up here. The user sees
                // built-in stations instead of an error, and error is left null.
                Log.e("RadioViewModel", "Erro ao buscar radios da API", e)
                // The fallback list replaces the cache, so later selectCategory calls filter these
                // nine stations. Unlike the success path, there is no unfiltered substitute here.
                // A category with none of these stations, such as "noticias" or any of the three
                // regions, therefore shows an empty list.
                val fallback = getFallbackStations()
                apiStationsCache = fallback
                val currentCat = _state.value.selectedCategory ?: allCategories.first()
                _state.value = _state.value.copy(
                    isLoading = false,
                    stations = fallback.filter { it.categoryId == currentCat.id }
                )
            }
        }
    }

    /**
     * Works only from the cache. When nothing matches, it shows the first 20 cached stations (the
     * fetch path uses 30), and selectedCategory is updated either way.
     */
    fun selectCategory(category: RadioCategory) {
        val filtered = apiStationsCache.filter { it.categoryId == category.id }
        _state.value = _state.value.copy(
            selectedCategory = category,
            stations = filtered.takeIf { it.isNotEmpty() } ?: apiStationsCache.take(20)
        )
    }

    /**
     * Marks the station as buffering from the start. It stays buffering until setPlaybackState or
     * stopStation changes the flags.
     */
    fun playStation(station: RadioStation) {
        _state.value = _state.value.copy(
            currentPlayingStation = station,
            isPlaying = true,
            isBuffering = true
        )
    }

    fun setPlaybackState(isPlaying: Boolean, isBuffering: Boolean) {
        _state.value = _state.value.copy(
            isPlaying = isPlaying,
            isBuffering = isBuffering
        )
    }

    /**
     * currentPlayingStation is kept, so the UI can still show or resume the last station after
     * stopping.
     */
    fun stopStation() {
        _state.value = _state.value.copy(
            isPlaying = false,
            isBuffering = false
        )
    }

    /**
     * Returns the first rule that matches, in order, so any genre beats any region and earlier
     * genres beat later ones. For example, tags "rock,gospel" give "rock". Genre keywords are
     * substring checks on the lowercased tags joined with the name.
     */
    private fun categorizeStation(tags: String, name: String, stateStr: String): String {
        val combined = (tags + " " + name).lowercase()
        val state = stateStr.lowercase()
        // The state's words without accents, space-padded, so a code ("pr") or a full name
        // ("parana") is found only whole.
        val stateWords = " " + java.text.Normalizer.normalize(state, java.text.Normalizer.Form.NFD).replace(accentMarks, "").replace(nonLetters, " ") + " "
        // "Mato Grosso do Sul" becomes " mato grosso do sul ", which matches "mato grosso" and
        // gives "centro_oeste". "São Paulo" becomes " sao paulo ", matches no list and ends at
        // "pop_top".
        fun inState(vararg words: String) = words.any { " $it " in stateWords }
        
        return when {
            combined.contains("sertanej") || combined.contains("modao") || combined.contains("caipira") -> "sertanejo"
            combined.contains("rock") || combined.contains("metal") || combined.contains("punk") -> "rock"
            // "fe " needs a word start and a trailing space, and the space added between tags and
            // name makes it match at the end of the tags. It never matches inside words such as
            // "cafe".
            combined.contains("gospel") || combined.contains("evangel") || combined.contains("louvor") || faithWord.containsMatchIn(combined) -> "gospel"
            combined.contains("samba") || combined.contains("pagode") || combined.contains("mpb") || combined.contains("bossa") -> "mpb_samba"
            combined.contains("dance") || combined.contains("electro") || combined.contains("house") || combined.contains("edm") -> "eletronica"
            combined.contains("news") || combined.contains("noticia") || combined.contains("jornal") || combined.contains("esporte") || combined.contains("futebol") -> "noticias"
            
            // The region rules only run when no genre keyword matched. A code or name counts only
            // as a whole word, so "paraná" is the south's PR, not the north's "pa", and "distrito
            // federal" does not hold Alagoas' "al".
            inState("ba", "pe", "ce", "ma", "pa", "am", "al", "pb", "rn", "pi", "se", "bahia", "pernambuco", "ceara", "maranhao", "para", "amazonas", "alagoas", "paraiba", "rio grande do norte", "piaui", "sergipe") -> "norte_nordeste"
            inState("rs", "sc", "pr", "mg", "es", "rio grande do sul", "santa catarina", "parana", "minas gerais", "espirito santo") -> "sul_sudeste"
            inState("go", "mt", "ms", "df", "brasilia", "goias", "mato grosso", "distrito federal") -> "centro_oeste"
            
            else -> "pop_top" // Default fallback
        }
    }

    private fun cleanStationName(name: String): String {
        // Remove caracteres cafonas de API (ex: [ 320kbps ], (www.site.com), etc)
        var clean = name.replace(Regex("\\[.*?\\]"), "")
        clean = clean.replace(Regex("\\(.*?\\)"), "")
        clean = clean.trim()
        if (clean.isEmpty()) clean = name
        return clean
    }

    /**
     * Nine stations across six categories, built as a new list on each call. Here countryCode
     * holds a state abbreviation such as "SP", while the API path sets "BR" or null.
     */
    private fun getFallbackStations(): List<RadioStation> {
        return listOf(
            RadioStation(
                id = "1",
                name = "Hunter.FM Pop Hits",
                categoryId = "pop_top",
                streamUrl = "https://live.hunter.fm/pop_high",
                description = "Top Pop Hits 24 Horas",
                location = "São Paulo",
                countryCode = "SP"
            ),
            RadioStation(
                id = "2",
                name = "Hunter.FM Pop2k",
                categoryId = "pop_top",
                streamUrl = "https://live.hunter.fm/pop2k_high",
                description = "Hits Anos 2000",
                location = "Rio de Janeiro",
                countryCode = "RJ"
            ),
            RadioStation(
                id = "3",
                name = "Rádio Metropolitana FM",
                categoryId = "pop_top",
                streamUrl = "https://stream.zeno.fm/f3wvbbqmdg8uv",
                description = "Pop & Funk Atuais",
                location = "São Paulo",
                countryCode = "SP"
            ),
            RadioStation(
                id = "4",
                name = "Hunter.FM Sertanejo",
                categoryId = "sertanejo",
                streamUrl = "https://live.hunter.fm/sertanejo_high",
                description = "O Melhor Sertanejo",
                location = "Goiânia",
                countryCode = "GO"
            ),
            RadioStation(
                id = "5",
                name = "Hunter.FM Moda Sertaneja",
                categoryId = "sertanejo",
                streamUrl = "https://live.hunter.fm/modasertaneja_high",
                description = "Modão Raiz",
                location = "Campo Grande",
                countryCode = "MS"
            ),
            RadioStation(
                id = "6",
                name = "Hunter.FM Rock",
                categoryId = "rock",
                streamUrl = "https://live.hunter.fm/rock_high",
                description = "Classic & Modern Rock",
                location = "São Paulo",
                countryCode = "SP"
            ),
            RadioStation(
                id = "7",
                name = "Hunter.FM Gospel",
                categoryId = "gospel",
                streamUrl = "https://live.hunter.fm/gospel_high",
                description = "Louvor e Adoração",
                location = "Belo Horizonte",
                countryCode = "MG"
            ),
            RadioStation(
                id = "8",
                name = "Hunter.FM Pagode",
                categoryId = "mpb_samba",
                streamUrl = "https://live.hunter.fm/pagode_high",
                description = "Samba e Pagode 24h",
                location = "Rio de Janeiro",
                countryCode = "RJ"
            ),
            RadioStation(
                id = "9",
                name = "Hunter.FM Pop Dance",
                categoryId = "eletronica",
                streamUrl = "https://live.hunter.fm/popdance_high",
                description = "EDM e House Hits",
                location = "Florianópolis",
                countryCode = "SC"
            )
        )
    }
}

// Compiled once for every station that categorizeStation sorts.
private val accentMarks = Regex("\\p{M}")
/**
 * Applied to the lowercased state after accents are removed, so any run of hyphens, digits or
 * punctuation becomes a single space. For example, "mato-grosso" splits into two words.
 */
private val nonLetters = Regex("[^a-z]+")
private val faithWord = Regex("\\bfe ")
