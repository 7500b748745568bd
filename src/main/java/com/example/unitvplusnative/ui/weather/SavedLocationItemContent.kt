/*
 * Renders one saved location as a clickable chip in a lazy list, highlighted when its coordinates
 * match the state's selected location. A click goes through SavedLocationChipClick with the view
 * model and location. Focus moves come from SavedLocationChipFocusRules. Only the first chip
 * carries savedLocationsFocusRequester, which gives other parts of the screen one target for
 * moving focus into the row. SavedLocationChipLabel draws the chip's text.
 */
package com.example.unitvplusnative.ui.weather

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import com.example.unitvplusnative.models.WeatherLocation
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

class SavedLocationItemContent(
    private val items: List<WeatherLocation>,
    private val savedLocationsFocusRequester: FocusRequester,
    private val stateDelegate: State<WeatherState>,
    private val viewModel: WeatherViewModel,
    private val currentLocFocusRequester: FocusRequester,
    private val forecastListFocusRequester: FocusRequester
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the list must report exactly items.size entries.
        val loc = items[index]
        // Selection is decided by exact equality of both latitude and longitude, not by object
        // identity; it is read from stateDelegate on each recomposition.
        val isSelected = stateDelegate.value.selectedLocation?.latitude == loc.latitude && stateDelegate.value.selectedLocation?.longitude == loc.longitude

        // Selected chips use cyan at 0.3 alpha, others faint white; the focused chip turns solid
        // cyan with a 2dp white border.
        TouchFriendlyTvSurface(
            onClick = remember(viewModel, loc) {
                SavedLocationChipClick(viewModel, loc)
            },
            modifier = Modifier
                .then(if (index == 0) Modifier.focusRequester(savedLocationsFocusRequester) else Modifier)
                .focusProperties(
                    remember(index, stateDelegate) {
                        // Rebuilt only when index or stateDelegate changes; the two requesters
                        // passed in are not keys.
                        SavedLocationChipFocusRules(currentLocFocusRequester, forecastListFocusRequester, index, stateDelegate)
                    }
                ),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(16.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (isSelected) Color(0xFF00E5FF).copy(alpha = 0.3f) else Color.White.copy(alpha = 0.1f),
                focusedContainerColor = Color(0xFF00E5FF)
            ),
            border = ClickableSurfaceDefaults.border(
                focusedBorder = androidx.tv.material3.Border(
                    BorderStroke(2.dp, Color.White),
                    shape = RoundedCornerShape(16.dp)
                )
            ),
            content = { SavedLocationChipLabel(loc)(this) }
        )
    }
}
