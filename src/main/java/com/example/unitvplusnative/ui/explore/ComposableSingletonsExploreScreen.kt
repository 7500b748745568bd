/*
 * Provides a shared composable that draws a movie's poster, loaded asynchronously from its poster
 * field with a crossfade and cropped to fill the space.
 */
package com.example.unitvplusnative.ui.explore

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.example.unitvplusnative.models.VodItem

object ComposableSingletonsExploreScreen {
    /**
     * The title doubles as the accessibility description, and fillMaxSize lets the enclosing
     * layout decide the poster's size.
     */
    internal val moviePoster: @Composable (VodItem) -> Unit =
        { movie ->
            AsyncImage(
                model =
                    ImageRequest
                        .Builder(LocalContext.current)
                        .data(movie.poster)
                        .crossfade(true)
                        .build(),
                contentDescription = movie.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
}
