/*
 * Holds the fixed composable lambdas used as content by the weather screen's buttons and city
 * search field. Each one is a `val` on an `object`, so it is built once and the same lambda
 * instance is passed on every recomposition. All but the placeholder take a `BoxScope` receiver,
 * so they only fit slots that call them inside a Box. The placeholder takes no receiver.
 */
package com.example.unitvplusnative.ui.weather

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The fields have no parameters, so their text, colours and sizes are fixed here; any change has
 * to be made in these lambdas.
 */
internal object ComposableSingletonsWeatherScreen {
    // "My location" button content
    internal val myLocationLabel: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(
                horizontal = 16.dp,

                vertical = 10.dp,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The padding comes before size, so the 6.dp end gap sits outside the 18.dp glyph and
            // pushes the label away. The same holds for the search icon.
            Icon(
                imageVector = Icons.Default.MyLocation,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(18.dp),
                tint = Color.White,
            )
            // With the icon's 18dp glyph, its 6dp gap and the row's 16dp start padding, this text
            // begins 40dp from the button's leading edge. The row is at least 38dp tall (10 + 18 +
            // 10).
            Text(
                text = "Minha Localização",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    // "Search city" button content
    internal val searchCityLabel: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The padding and icon sizes match the location label, so the text in both buttons
            // starts at the same offset and the buttons line up.
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(18.dp),
                tint = Color.White,
            )
            // The bold 13sp white style matches the location label. Changing one without the other
            // makes the two buttons look different.
            Text(
                text = "Buscar Cidade...",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    /**
     * Padding is applied before size, so the 20dp glyph sits in a 32dp square (6 + 20 + 6). There
     * is no Row here, so the caller's Box decides where the icon goes.
     */
    internal val closeIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier
                .padding(6.dp)
                .size(20.dp),
            tint = Color.White,
        )
    }

    // Placeholder for the city search field
    internal val cityFieldPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Digite o nome da cidade...",
            color = Color.Gray,
            fontSize = 14.sp,
        )
    }

    /**
     * This uses black text and 14dp vertical padding, unlike the white 10dp labels above. A 14sp
     * line plus 28dp of padding makes this button's content taller than theirs.
     */
    internal val searchLabel: @Composable BoxScope.() -> Unit = {
        Text(
            text = "Buscar",
            modifier = Modifier.padding(
                horizontal = 16.dp,
                vertical = 14.dp,
            ),
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
