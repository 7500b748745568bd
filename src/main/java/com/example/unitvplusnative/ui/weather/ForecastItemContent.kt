/*
 * Renders one row of a daily forecast list as a clickable TV surface, and can be passed wherever a
 * lazy list expects item content. It looks up the forecast item by index and builds the row's
 * focus rules from the three shared focus requesters, the location and the weather state. It then
 * hands the index and item to ForecastDaySummary to draw the row's contents.
 */
package com.example.unitvplusnative.ui.weather

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import com.example.unitvplusnative.models.DailyForecastItem
import com.example.unitvplusnative.models.WeatherLocation
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

/**
 * Implements the composable (LazyItemScope, Int) -> Unit function type, so an instance can stand
 * in for a lazy list item lambda; the scope argument is not read.
 */
class ForecastItemContent(
    private val items: List<DailyForecastItem>,
    private val stateDelegate: State<WeatherState>,
    private val loc: WeatherLocation,
    private val savedLocationsFocusRequester: FocusRequester,
    private val currentLocFocusRequester: FocusRequester,
    private val saveCityButtonFocusRequester: FocusRequester
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the list must report exactly items.size entries.
        val item = items[index]

        // Row 0 gets a cyan tint at 0.15 alpha while other rows use faint white, and every focused
        // row gets a stronger cyan fill and a 2dp cyan border.
        TouchFriendlyTvSurface(
            onClick = remember { ForecastRowClick },
            modifier = Modifier
                .fillMaxWidth()
                .focusProperties(
                    remember(index, stateDelegate, loc) {
                        // Rebuilt only when index, stateDelegate or loc changes; the focus
                        // requesters are not keys, so swapping a requester without changing those
                        // keys keeps the old rules.
                        ForecastRowFocusRules(
                            index,
                            savedLocationsFocusRequester,
                            currentLocFocusRequester,
                            loc,
                            saveCityButtonFocusRequester,
                            stateDelegate
                        )
                    }
                ),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (index == 0) Color(0xFF00E5FF).copy(alpha = 0.15f) else Color.White.copy(alpha = 0.04f),
                focusedContainerColor = Color(0xFF00E5FF).copy(alpha = 0.35f)
            ),
            border = ClickableSurfaceDefaults.border(
                focusedBorder = androidx.tv.material3.Border(
                    BorderStroke(2.dp, Color(0xFF00E5FF)),
                    shape = RoundedCornerShape(10.dp)
                )
            ),
            content = { ForecastDaySummary(index, item)(this) }
        )
    }
}
