/*
 * Draws the weather tab from the WeatherViewModel state: a header with two buttons, a chip row of
 * saved places, then either a spinner, an error, or the forecast beside the current conditions.
 * Four remembered focus requesters connect the header, chips, forecast list and save button for
 * D-pad movement. The chip and forecast helpers receive the State object itself, so their focus
 * rules read the latest state when focus moves. A local flag opens WeatherSearchDialog, whose
 * choices and dismissals call back into the view model and then close the dialog.
 */
package com.example.unitvplusnative.ui.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.ClickableSurfaceDefaults
import com.example.unitvplusnative.models.DailyForecastItem
import com.example.unitvplusnative.models.WeatherLocation
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface
import kotlin.math.roundToInt

/**
 * The weather tab: "Minha Localização" and the city search on top, the saved cities as chips, then
 * the daily forecast of the selected place beside its current conditions, with a button that saves
 * a searched city or removes a saved one.
 */
@Composable
fun WeatherScreen(viewModel: WeatherViewModel = viewModel()) {
    // The State holder is kept, not just its value, so the helpers built below read the current
    // state when they run rather than a snapshot.
    val stateDelegate = viewModel.state.collectAsState()
    // Reading the value here makes this composable recompose on every state change.
    val state = stateDelegate.value
    // Each requester is created once and attached below to one element: "Minha Localização", the
    // chip row, the forecast list and the save button.
    val currentLocFocusRequester = remember { FocusRequester() }
    val savedLocationsFocusRequester = remember { FocusRequester() }
    val forecastListFocusRequester = remember { FocusRequester() }
    val saveCityButtonFocusRequester = remember { FocusRequester() }
    // The flag lives only in composition through remember, not rememberSaveable, so a
    // configuration change closes the dialog.
    var showSearch by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0B1220))) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The title's weight(1f) pushes the two buttons to the right end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Previsão do Tempo",
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                // This button is the Up target of the chips, and of the first forecast row when
                // there are no saved places.
                TouchFriendlyTvSurface(
                    onClick = { viewModel.detectLocationAndLoadWeather() },
                    modifier = Modifier.focusRequester(currentLocFocusRequester),
                    shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(20.dp)),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = Color.White.copy(alpha = 0.1f),
                        focusedContainerColor = Color(0xFF00E5FF).copy(alpha = 0.6f)
                    ),
                    content = ComposableSingletonsWeatherScreen.myLocationLabel
                )
                // This button only opens the dialog and has no focus requester, so no rule targets
                // it.
                TouchFriendlyTvSurface(
                    onClick = { showSearch = true },
                    shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(20.dp)),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = Color.White.copy(alpha = 0.1f),
                        focusedContainerColor = Color(0xFF00E5FF).copy(alpha = 0.6f)
                    ),
                    content = ComposableSingletonsWeatherScreen.searchCityLabel
                )
            }

            // The chip row is skipped entirely when nothing is saved.
            val saved = state.savedLocations
            if (saved.isNotEmpty()) {
                // The chip content is rebuilt when the saved list changes. The State object and
                // the view model stay the same across recompositions.
                val chip = remember(saved, stateDelegate, viewModel) {
                    SavedLocationItemContent(
                        saved, savedLocationsFocusRequester, stateDelegate, viewModel,
                        currentLocFocusRequester, forecastListFocusRequester
                    )
                }
                // The items have no keys, so chips are matched by position.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The item closures are called from a lambda: their compiled classes lack the
                    // erased invoke the lazy list calls.
                    items(count = saved.size) { index -> chip(this, index) }
                }
            }

            // The branch order sets priority: loading hides any error, and an error hides the
            // forecast. With no place selected and nothing loading, nothing is drawn.
            val loc = state.selectedLocation
            if (state.isLoading) {
                CircularProgressIndicator(color = Color(0xFF00E5FF))
            } else if (state.error != null) {
                Text(text = state.error, color = Color(0xFFFF6B6B), fontSize = 16.sp)
            } else if (loc != null) {
                // The list is captured once, so the row helper, key and content type below all
                // index the same list.
                val forecast = state.dailyForecast
                // The row content is rebuilt when the forecast, the State holder or the selected
                // place changes.
                val forecastRow = remember(forecast, stateDelegate, loc) {
                    ForecastItemContent(
                        forecast, stateDelegate, loc, savedLocationsFocusRequester,
                        currentLocFocusRequester, saveCityButtonFocusRequester
                    )
                }
                // The forecast list takes all the width the fixed 300dp details panel leaves.
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    // The requester sits on the list itself, and the chips' Down rule targets it.
                    LazyColumn(
                        modifier = Modifier.weight(1f).focusRequester(forecastListFocusRequester),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Rows are keyed by date, so each date may appear only once or LazyColumn
                        // throws.
                        items(
                            count = forecast.size,
                            key = ForecastItemKey(
                                { _: Int, item: DailyForecastItem -> item.date }, forecast
                            ),
                            contentType = ForecastNoContentType(forecast)
                        ) { index -> forecastRow(this, index) }
                    }

                    // Current conditions of the selected place
                    Column(
                        modifier = Modifier
                            .width(300.dp)
                            .background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(16.dp))
                            .padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The place's name heads the details panel.
                        Text(text = loc.name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        // listOfNotNull drops missing parts: a null state with a country shows
                        // just the country, and both null gives an empty line.
                        Text(
                            text = listOfNotNull(loc.state, loc.country).joinToString(", "),
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 13.sp
                        )
                        // The whole conditions block is skipped when there is no current data, and
                        // each field below is shown only when present.
                        state.currentData?.let { current ->
                            current.temperature?.let {
                                // For example, 21.6 rounds to "22°C".
                                Text(text = "${it.roundToInt()}°C", color = Color.White, fontSize = 44.sp, fontWeight = FontWeight.ExtraBold)
                            }
                            // A missing weather code falls back to 0 for the description lookup.
                            Text(
                                text = WeatherViewModel.getWeatherDescription(current.weatherCode ?: 0),
                                color = Color(0xFF00E5FF),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            // The feels-like temperature is rounded like the main temperature.
                            current.apparentTemperature?.let {
                                Text(text = "Sensação: ${it.roundToInt()}°C", color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
                            }
                            current.humidity?.let {
                                // Humidity is printed as it arrives, without rounding.
                                Text(text = "Umidade: $it%", color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
                            }
                            current.windSpeed?.let {
                                // Wind speed is rounded, and "km/h" is only the label text.
                                Text(text = "Vento: ${it.roundToInt()} km/h", color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
                            }
                        }
                        // The detected place is found again by "Minha Localização", so only a
                        // searched or default place is saved or removed here.
                        if (!loc.isDeviceLocation) {
                            // Membership is checked by id, so a searched place equal by id to a
                            // saved one counts as saved.
                            val isSaved = saved.any { it.id == loc.id }
                            // A click toggles between removing and saving. The label flips once
                            // the view model's saved list changes and this screen recomposes.
                            TouchFriendlyTvSurface(
                                onClick = { if (isSaved) viewModel.removeSavedLocation(loc) else viewModel.saveLocation(loc) },
                                modifier = Modifier.padding(top = 8.dp).focusRequester(saveCityButtonFocusRequester),
                                shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(20.dp)),
                                colors = ClickableSurfaceDefaults.colors(
                                    containerColor = Color.White.copy(alpha = 0.1f),
                                    focusedContainerColor = Color(0xFF00E5FF).copy(alpha = 0.6f)
                                )
                            ) {
                                // The label follows isSaved from this composition.
                                Text(
                                    text = if (isSaved) "Remover Cidade" else "Salvar Cidade",
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                                    color = Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            }
        }

        // The dialog exists only while the flag is set, so its own query and requesters are
        // dropped each time it closes.
        if (showSearch) {
            // On selection, the weather is fetched, then the search is cleared, then the dialog
            // closes. Dismissing also clears the search, so the next opening shows no earlier
            // results.
            WeatherSearchDialog(
                state = state,
                onSearch = { viewModel.searchLocation(it) },
                onSelectLocation = {
                    viewModel.selectLocationAndFetchWeather(it)
                    viewModel.clearSearch()
                    showSearch = false
                },
                onDismiss = {
                    viewModel.clearSearch()
                    showSearch = false
                }
            )
        }
    }
}

/**
 * The city search: a field with its "Buscar" button, a close button and the places found. D-pad
 * down from the field goes to the first result; choosing one hands it to onSelectLocation.
 */
@Composable
fun WeatherSearchDialog(
    state: WeatherState,
    onSearch: (String) -> Unit,
    onSelectLocation: (WeatherLocation) -> Unit,
    onDismiss: () -> Unit
) {
    // The query starts empty on every opening, because the dialog leaves composition when it
    // closes.
    var query by remember { mutableStateOf("") }
    // This requester is attached to the first result only, and it is the target for Down from the
    // field.
    val firstResultFocusRequester = remember { FocusRequester() }
    // The search button's requester is handed to each result's focus rules.
    val searchButtonInDialogFocusRequester = remember { FocusRequester() }

    // onDismissRequest fires on Back or a tap outside, and goes to the same onDismiss as the close
    // button.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(520.dp)
                .background(Color(0xFF1E293B), RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The title's weight pushes the close button to the right end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Buscar Cidade",
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                // The close button calls onDismiss directly, like a dismiss request.
                TouchFriendlyTvSurface(
                    onClick = onDismiss,
                    shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(16.dp)),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = Color.White.copy(alpha = 0.1f),
                        focusedContainerColor = Color(0xFFFF4444)
                    ),
                    content = ComposableSingletonsWeatherScreen.closeIcon
                )
            }
            // The field takes all the width the search button leaves.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The key handler is rebuilt whenever the state changes, so it sees the current
                // results.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier
                        .weight(1f)
                        .onPreviewKeyEvent(
                            remember(state) { WeatherSearchFieldKeyHandler(state, firstResultFocusRequester) }
                        ),
                    placeholder = ComposableSingletonsWeatherScreen.cityFieldPlaceholder,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSearch(query) }),
                    colors = TextFieldDefaults.colors(
                        unfocusedTextColor = Color.White,
                        focusedTextColor = Color.White
                    )
                )
                // Pressing the search button and the keyboard's search action both call onSearch
                // with the current query.
                TouchFriendlyTvSurface(
                    onClick = { onSearch(query) },
                    modifier = Modifier.focusRequester(searchButtonInDialogFocusRequester),
                    shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp)),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = Color.White,
                        focusedContainerColor = Color(0xFF00E5FF)
                    ),
                    content = ComposableSingletonsWeatherScreen.searchLabel
                )
            }
            // The spinner sits above the results, and any old results stay shown while a search
            // runs.
            if (state.isSearching) {
                CircularProgressIndicator(color = Color(0xFF00E5FF))
            }
            // The results are capped at 320dp and scroll beyond that height.
            Column(
                modifier = Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The results sit in a plain Column, so every one is composed at once. Only index
                // 0 receives firstResultFocusRequester.
                state.searchResults.forEachIndexed { index, loc ->
                    TouchFriendlyTvSurface(
                        onClick = remember(onSelectLocation, loc) {
                            // The click object is remembered per callback and place, and is
                            // rebuilt when the parent passes a new callback.
                            WeatherSearchResultClick(onSelectLocation, loc)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (index == 0) Modifier.focusRequester(firstResultFocusRequester) else Modifier)
                            .focusProperties(
                                remember(index, state) {
                                    // The rules are rebuilt when the index or the state changes,
                                    // so they see the current number of results.
                                    WeatherSearchResultFocusRules(index, searchButtonInDialogFocusRequester, state)
                                }
                            ),
                        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp)),
                        colors = ClickableSurfaceDefaults.colors(
                            containerColor = Color.White.copy(alpha = 0.06f),
                            focusedContainerColor = Color(0xFF00E5FF).copy(alpha = 0.35f)
                        )
                    ) {
                        // The result shows the name followed by the state and country, skipping
                        // any that are null.
                        Text(
                            text = listOfNotNull(loc.name, loc.state, loc.country).joinToString(", "),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                            color = Color.White,
                            fontSize = 15.sp
                        )
                    }
                }
            }
        }
    }
}
