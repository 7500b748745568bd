/*
 * Builds a TV landing screen for one content type. It shows a large rotating featured poster with
 * page dots, a row of shortcut tiles, and two side cards that show the items after the featured
 * one. Data comes from VodViewModel, which is asked to load the type whenever the type changes;
 * its state supplies the items and categories. Items are narrowed to categories whose names match
 * keywords for the type, then shuffled and capped at 15. A coroutine advances a shared index
 * through them in steps of three every five seconds. Poster clicks go out through onItemClick and
 * tile clicks through onEnter, while focus requesters are kept in a caller-owned map keyed by item
 * id.
 */
package com.example.unitvplusnative.ui.landing

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.example.unitvplusnative.R
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface
import com.example.unitvplusnative.ui.vod.VodViewModel
import kotlinx.coroutines.delay

/**
 * Accent colours the focused border of the clickable surfaces below, and BgCard fills posters and
 * side cards that have no image.
 */
private val BgPrimary = Color(0xFF00B8B4)
private val BgCard    = Color(0xFF161E29)
private val Accent    = Color(0xFF8EE000)

/**
 * Shortcut tiles for movies. The tile click passes a blank search on as null, and
 * initialCategoryId lets a tile open a fixed category; any tile whose initialCategoryId equals
 * "favorites" also gets a count badge.
 */
val moviesPlatforms = listOf(
    PlatformAsset("genre",        R.drawable.landing_filmes_genero,     search = "",          initialCategoryId = "__genres__"),
    PlatformAsset("lancamentos",  R.drawable.landing_filmes_lancamentos, search = "lançamento"),
    PlatformAsset("favoritos",    R.drawable.landing_filmes_favoritos,   search = "",           initialCategoryId = "favorites"),
    PlatformAsset("todos",        R.drawable.landing_todos2x,            search = ""),
)

/**
 * Series tiles: the first three filter by a provider search term, and the last two reuse the
 * favorites and all-items pattern with blank searches.
 */
val seriesPlatforms = listOf(
    PlatformAsset("apple",    R.drawable.landing_series_apple,   search = "Apple"),
    PlatformAsset("globo",    R.drawable.landing_series_globo,   search = "Globo"),
    PlatformAsset("netflix",  R.drawable.landing_series_netflix, search = "Netflix"),
    PlatformAsset("favoritos",R.drawable.landing_filmes_favoritos, search = "",   initialCategoryId = "favorites"),
    PlatformAsset("todos",    R.drawable.landing_todos2x,        search = ""),
)

/**
 * Kids and anime lists share one shape: favorites first, then two more tiles with blank searches
 * and no initial category.
 */
val kidsPlatforms = listOf(
    PlatformAsset("favoritos",R.drawable.landing_filmes_favoritos, search = "",   initialCategoryId = "favorites"),
    PlatformAsset("todos",    R.drawable.landing_kids_todos,     search = ""),
    PlatformAsset("mais",     R.drawable.landing_kids_mais,      search = ""),
)

val animePlatforms = listOf(
    PlatformAsset("favoritos",R.drawable.landing_filmes_favoritos, search = "",   initialCategoryId = "favorites"),
    PlatformAsset("todos",    R.drawable.landing_animes_todos,   search = ""),
    PlatformAsset("mais",     R.drawable.landing_animes_mais,    search = ""),
)

/**
 * type selects both the keyword set and the tile list. isModalOpen pauses the rotation,
 * itemFocusRequesters is written to during composition, and onItemFocused receives the same key
 * that is used in that map.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ContentLandingScreen(
    type: String,                                   // "movie" | "series" | "kids" | "anime"
    onEnter: (search: String?, vodType: String, initialCategoryId: String?) -> Unit,
    onItemClick: (VodItem) -> Unit = {},
    viewModel: VodViewModel = viewModel(),
    activeTabFocusRequester: FocusRequester? = null,
    itemFocusRequesters: MutableMap<String, FocusRequester> = mutableMapOf(),
    onItemFocused: (id: String) -> Unit = {},
    isModalOpen: Boolean = false,
) {
    // Collecting the view model's state here makes every change to items, categories or the
    // loading flag recompose the whole screen.
    val state by viewModel.state.collectAsState()
    // featIdx is the index of the featured item within featuredItems. It starts at 0 and only
    // moves in steps of three modulo a multiple of three, so it stays on multiples of three and
    // each step shows a fresh group of one featured item and two side items.
    var featIdx by remember { mutableIntStateOf(0) }

    // Keyed on type only, so switching type reloads, while recompositions with the same type do
    // not call loadData again.
    LaunchedEffect(type) { viewModel.loadData(type) }

    // ── Filter items to relevant categories (Releases/Animes/Kids) ───────
    val items = state.items
    val categories = state.categories
    // Lowercase substrings matched against category names. Series and movies both fall into the
    // else branch and use release-related words.
    val relevantKeywords = when(type) {
        "animes", "anime" -> listOf("anime", "crunchyroll", "funimation", "manga", "shonen", "pluto")
        "kids" -> listOf("kids", "infantil", "desenho", "disney", "nick", "cartoon", "pluto")
        else -> listOf("lançamento", "lancamento", "novo", "new", "estreia", "recentes", "lançamentos", "lancamentos", "2024", "2025", "2026", "2027")
    }

    // Recomputed on every recomposition. A category qualifies when its lowercased name contains
    // any keyword; for example, "Lançamentos 4K" lowercases to "lançamentos 4k", which contains
    // "lançamento".
    val relevantCatIds = categories
        .filter { cat -> relevantKeywords.any { cat.name.lowercase().contains(it) } }
        .map { it.id }.toSet()

    // Remembered on items and categories, so the shuffle runs only when the data changes. Without
    // the remember, every recomposition, including each rotation tick, would reshuffle and the
    // index would point at different items.
    val featuredItems = remember(items, state.categories) {
        // An item matches on its raw categoryId or on the part after the first underscore, so
        // "vod_42" matches a category whose id is "42". An id without an underscore is compared
        // whole by both checks.
        val featuredItemsRaw = items.filter { it.categoryId in relevantCatIds || it.categoryId?.substringAfter("_") in relevantCatIds }
        // When no item falls in a relevant category, the whole item list is used instead. As a
        // result, featuredItems is empty only when items is empty, and it holds at most 15
        // entries.
        featuredItemsRaw.ifEmpty { items }.shuffled().take(15)
    }
    // Gives one dot per full group of three, clamped to 1..6. Because of the 15-item cap, the
    // largest value reached is 5. For example, 14 items give 14 / 3 = 4 dots.
    val dotCount = (featuredItems.size / 3).coerceAtLeast(1).coerceAtMost(6)
    // Maps the index to its group. With 4 dots, featIdx 9 gives 9 / 3 = 3 and 3 % 4 = 3, which is
    // the last dot.
    val selectedDot = (featIdx / 3) % dotCount.coerceAtLeast(1)

    // Current featured + 2 side items (rotating)
    val featuredItem = featuredItems.getOrNull(featIdx)
    // Side cards show the two items after the featured one, wrapping around. The size is coerced
    // to at least 1 so an empty list does not hit a modulo by zero and getOrNull simply yields
    // nothing. With two items and featIdx 0 the indices are 1 and 0, so the featured item also
    // appears as a side card; with one item, both cards show it.
    val sideItems = listOfNotNull(
        featuredItems.getOrNull((featIdx + 1) % featuredItems.size.coerceAtLeast(1)),
        featuredItems.getOrNull((featIdx + 2) % featuredItems.size.coerceAtLeast(1)),
    )

    // Auto-rotate featured items every 5s (respects dialog state)
    // rotação alinhada ao bloco de 3
    LaunchedEffect(featuredItems.size, isModalOpen) {
        // A shorter list (a new type or a reload) starts again from its first item.
        if (featIdx >= featuredItems.size) featIdx = 0
        // Lists of fewer than three items do not rotate, and featIdx stays where the reset above
        // left it.
        if (featuredItems.size < 3) return@LaunchedEffect
        // Largest multiple of three not above the size, used as the wrap point. For example, 14
        // items give 14 - 2 = 12, so featIdx runs 0, 3, 6, 9 and back to 0. The early return above
        // ensures this is at least 3, so the modulo below never divides by zero.
        val maxIdx = featuredItems.size - (featuredItems.size % 3)

        while (true) {
            delay(5_000)
            if (!isModalOpen) {
                // The effect restarts whenever isModalOpen changes, so this check sees the current
                // value. While a modal is open the loop keeps waiting but the index does not move,
                // and closing the modal starts a fresh five-second wait.
                featIdx = (featIdx + 3) % maxIdx
            }
        }
    }

    // Tile list per type; any value not listed here gets the movie tiles.
    val platforms = when (type) {
        "series" -> seriesPlatforms
        "kids"   -> kidsPlatforms
        "anime"  -> animePlatforms
        "movie"  -> moviesPlatforms
        else     -> moviesPlatforms
    }

    // Show loading indicator while fetching (when items are empty)
    if (state.isLoadingItems && featuredItems.isEmpty()) {
        // Shows the spinner only while a load is running and nothing can be shown yet; once items
        // exist, a reload keeps the current content on screen.
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0E14)), contentAlignment = Alignment.Center) {
            androidx.compose.material3.CircularProgressIndicator(color = androidx.compose.ui.graphics.Color.White)
        }
        return
    }

    // Fallback if absolutely no content found after loading
    if (!state.isLoadingItems && featuredItems.isEmpty()) {
        // Reached only when loading has finished with no items at all, since featuredItems falls
        // back to the full item list.
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0E14)), contentAlignment = Alignment.Center) {
            Text("Nenhum conteúdo disponível no momento", color = androidx.compose.ui.graphics.Color.White)
        }
        return
    }

    // When a tab requester is given, pressing up out of any focusable inside this row moves focus
    // to the active tab, and other directions keep the default focus search.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0E14))
            .padding(horizontal = 24.dp, vertical = 16.dp)
            .then(if (activeTabFocusRequester != null)
                Modifier.focusProperties { exit = { dir -> if (dir == FocusDirection.Up) activeTabFocusRequester else FocusRequester.Default } }
            else Modifier),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // ── Left: stretched featured poster ──────────────────────────────
        Column(
            modifier = Modifier
                .weight(0.46f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Create FocusRequesters lazily for the dynamic items
            val currentFeatKey = featuredItem?.id ?: "featured"
            // The poster's FocusRequester is put in the shared map as it composes, so the one in
            // the map is always the one attached. A key is never replaced once it is in the map,
            // so callers holding a requester keep the same one.
            // Big featured poster (weight 1 = fills remaining column height)
            val featuredFr  = itemFocusRequesters.getOrPut(currentFeatKey) { FocusRequester() }
            // A featured item with a null id uses the key "featured", so all such items share one
            // requester and report that key when focused. The click does nothing when there is no
            // featured item.
            TouchFriendlyTvSurface(
                      onClick = { featuredItem?.let { onItemClick(it) } },
                modifier = Modifier.weight(1f).fillMaxWidth()
                    .let { mod -> if (featuredFr != null) mod.focusRequester(featuredFr) else mod }
                    .onFocusChanged { if (it.isFocused) onItemFocused(currentFeatKey) },
                shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(14.dp)),
                border = ClickableSurfaceDefaults.border(
                    focusedBorder = Border(BorderStroke(3.dp, Accent), shape = RoundedCornerShape(14.dp))
                ),
            ) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // Only a null poster falls back to the plain card colour here; the side cards
                    // also treat a blank poster as missing.
                    if (featuredItem?.poster != null) AsyncImage(
                        model = featuredItem.poster,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    ) else Box(modifier = Modifier.fillMaxSize().background(BgCard))
                    // Gradient overlay
                    Box(
                        modifier = Modifier.fillMaxSize().background(
                            Brush.verticalGradient(
                                0.00f to Color.Transparent,
                                0.30f to Color.Transparent,
                                0.60f to Color.Black.copy(alpha = 0.35f),
                                1.00f to Color.Black.copy(alpha = 0.88f),
                            )
                        )
                    )
                    // Label + dots
                    Row(
                        modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Bottom,
                    ) {
                        // Weight 1 lets the title take the width the dots leave free, wrapping to
                        // two lines before it is cut with an ellipsis.
                        Text(
                            text = featuredItem?.title ?: "",
                            color = Color.White, 
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp,
                            modifier = Modifier.weight(1f),
                        )
                        // Page dots
                        if (dotCount > 1) {
                            // Dots are hidden when dotCount is 1, which means fewer than six
                            // featured items.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Top,
                                modifier = Modifier.padding(start = 8.dp, bottom = 4.dp),
                            ) {
                                // The dot for the current group is drawn wider and in a distinct
                                // colour, and the others are narrow and translucent white.
                                repeat(dotCount) { i ->
                                    Box(
                                        modifier = Modifier
                                            .width(if (i == selectedDot) 18.dp else 5.dp)
                                            .height(5.dp)
                                            .clip(RoundedCornerShape(2.5.dp))
                                            .background(
                                                if (i == selectedDot) Color(0xFFFFD600)
                                                else Color.White.copy(alpha = 0.35f)
                                            )
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Platform asset images row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each tile takes an equal share of the row. Its click turns a blank search into
                // null and passes the asset's vodType and initialCategoryId to onEnter unchanged.
                // Tiles are wide (2.2:1) only when the list has exactly two entries and square
                // otherwise.
                platforms.forEach { asset ->
                    TouchFriendlyTvSurface(
                        onClick = {
                            onEnter(
                                asset.search.ifBlank { null },
                                asset.vodType,
                                asset.initialCategoryId
                            )
                        },
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(if (platforms.size == 2) 2.2f else 1f),
                        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(14.dp)),
                        border = ClickableSurfaceDefaults.border(
                            focusedBorder = Border(BorderStroke(3.dp, Accent), shape = RoundedCornerShape(14.dp))
                        ),
                    ) {
                        Image(
                            painter = painterResource(id = asset.drawableRes),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                        if (asset.initialCategoryId == "favorites") {
                            // The badge count comes from the category with id "favorites" in the
                            // view model's state, and shows 0 when that category is absent.
                            val favCount = state.categories.find { it.id == "favorites" }?.count ?: 0
                            Box(
                                modifier = Modifier.fillMaxSize().padding(8.dp),
                                contentAlignment = Alignment.BottomEnd
                            ) {
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(Color(0xFFE74C3C))
                                        .padding(horizontal = 6.dp, vertical = 2.dp),
                                ) {
                                    Text(
                                        text = favCount.toString(),
                                        color = Color.White,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── Right: 2 side-by-side cards ──────────────────────────────────
        Row(
            modifier = Modifier
                .weight(0.54f)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // se não tiver items pro lado, cria 2 placeholders pra não ficar tela vazia
            if (sideItems.isEmpty()) {
                // Two empty placeholders keep the right half laid out when there are no side
                // items.
                repeat(2) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(12.dp))
                            .background(BgCard)
                    )
                }
            } else {
                sideItems.forEach { item ->
                    val key = item.id.orEmpty()
                    // Side items without an id get no requester, so they cannot be reached through
                    // the map. An id already in the map reuses its existing requester instead of
                    // creating a new one.
                    val fr = if (key.isNotEmpty()) itemFocusRequesters.getOrPut(key) { FocusRequester() } else null

                    TouchFriendlyTvSurface(
                          onClick = { onItemClick(item) },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .let { mod -> if (fr != null) mod.focusRequester(fr) else mod }
                            .onFocusChanged { if (it.isFocused) onItemFocused(key) },
                        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
                        border = ClickableSurfaceDefaults.border(
                            focusedBorder = Border(BorderStroke(3.dp, Accent), shape = RoundedCornerShape(12.dp))
                        ),
                    ) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                            // Unlike the featured poster, a blank poster string also falls back to
                            // the plain card.
                            if (!item.poster.isNullOrBlank()) {
                                AsyncImage(
                                    model = item.poster,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            } else {
                                Box(modifier = Modifier.fillMaxSize().background(BgCard))
                            }

                            // Gradient
                            Box(
                                modifier = Modifier.fillMaxSize().background(
                                    Brush.verticalGradient(
                                        0.00f to Color.Transparent,
                                        0.55f to Color.Black.copy(alpha = 0.06f),
                                        1.00f to Color.Black.copy(alpha = 0.80f),
                                    )
                                )
                            )

                            // Rating badge
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd).padding(10.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color.Black.copy(alpha = 0.60f))
                                    .padding(horizontal = 7.dp, vertical = 2.dp),
                            ) {
                                // Positive ratings are formatted to one decimal in the default
                                // locale; for example, 6.47 becomes "6.5". Zero or negative
                                // ratings show "0.0".
                                Text(
                                    text = item.rating.takeIf { it > 0 }
                                        ?.let { "%.1f".format(it) } ?: "0.0",
                                    color = Color.White,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }

                            // Title
                            Text(
                                text = item.title,
                                color = Color.White,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 12.sp,
                                modifier = Modifier
                                    .align(Alignment.BottomStart)
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
