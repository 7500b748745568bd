/*
 * Shows one catalogue type as a fixed-width category column beside a search field and a poster
 * grid, all driven by one VodViewModel. The screen keeps the search text itself and pushes each
 * edit to the view model. A launched effect loads the type, waits until the categories have
 * loaded, and only then applies the entry's search and category. The state it collects feeds both
 * panels. One focus requester links the panel to the grid on its right, and another sends Up from
 * the search field back to the tab bar.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.unitvplusnative.models.VodCategory
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.components.VodCard
import kotlinx.coroutines.flow.first

/**
 * The catalogue of one type ("movie", "series", "kids", "anime" or a "<prefix>_movie" /
 * "<prefix>_series" type): the category panel (Favoritos first) beside the searchable grid.
 * It opens with the given search text and category ("favorites", "__genres__" or null for all).
 */
@Composable
fun VodScreen(
    type: String,
    onItemClick: (VodItem) -> Unit,
    initialSearch: String? = null,
    initialCategoryId: String? = null,
    viewModel: VodViewModel = viewModel(),
    activeTabFocusRequester: FocusRequester? = null,
) {
    // Every new state the view model emits recomposes the screen with fresh categories, items and
    // loading flags.
    val state by viewModel.state.collectAsState()
    // When the caller gives no requester, a remembered local one is used, so VodGrid always
    // receives a non-null target.
    val tabFocusRequester = activeTabFocusRequester ?: remember { FocusRequester() }
    // The field's text is keyed on type and initialSearch, so a new entry resets it to the new
    // initial text. A null initial text gives an empty field.
    var search by remember(type, initialSearch) { mutableStateOf(initialSearch.orEmpty()) }
    // The same requester is attached to the grid in VodGrid and handed to the category panel as
    // its rightward target.
    val gridFocusRequester = remember { FocusRequester() }

    // The effect restarts when any key changes, and the previous run is cancelled. The view
    // model's search and category are set only after the categories have loaded.
    LaunchedEffect(type, initialSearch, initialCategoryId) {
        viewModel.loadData(type)
        // loadData ends by loading every item of the type, so the entry's choice follows it.
        viewModel.state.first { !it.isLoadingCategories }
        // Reading `search` goes through the delegate, so text typed while loading is kept rather
        // than the initial value.
        viewModel.setSearchQuery(search)
        // The id is passed as it is, so a null initialCategoryId selects no particular category.
        viewModel.selectCategory(initialCategoryId)
    }

    // The panel is fixed at 220dp, and the grid takes all the remaining width through weight(1f).
    Row(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0E14))) {
        // Any type starting with "kids" counts as kids, including prefixed forms such as
        // "kids_movie".
        CategoryPanel(
            categories = state.categories,
            selectedCategoryId = state.selectedCategory,
            onCategorySelected = { viewModel.selectCategory(it) },
            isKids = type.startsWith("kids"),
            rightFocusRequester = gridFocusRequester,
            modifier = Modifier.width(220.dp).fillMaxHeight(),
        )
        // The grid shows loading while either the categories or the items are still loading. Each
        // edit updates the local text first, so the field shows the keystroke at once, and then
        // filters through the view model.
        VodGrid(
            items = state.items,
            isLoading = state.isLoadingItems || state.isLoadingCategories,
            search = search,
            onSearchChange = { search = it; viewModel.setSearchQuery(it) },
            onItemClick = onItemClick,
            activeTabFocusRequester = tabFocusRequester,
            gridFocusRequester = gridFocusRequester,
            modifier = Modifier.weight(1f).fillMaxHeight(),
        )
    }
}

/**
 * Lists the categories in a lazy column, with one row per category.
 */
@Composable
private fun CategoryPanel(
    categories: List<VodCategory>,
    selectedCategoryId: String?,
    onCategorySelected: (String) -> Unit,
    isKids: Boolean,
    rightFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // A single requester is remembered for the whole panel and handed to every row through
    // VodCategoryItemContent.
    val activeItemFocusRequester = remember { FocusRequester() }
    LazyColumn(
        modifier = modifier.padding(start = 16.dp, top = 16.dp, end = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        contentPadding = PaddingValues(bottom = 16.dp),
    ) {
        // Rows are keyed by category id. The `!!` below throws if the key lookup returns null, and
        // LazyColumn rejects duplicate keys, so ids must be unique and non-null.
        val keys = VodCategoryItemKey({ it.id }, categories)
        // The row content is rebuilt each time the lazy list content runs, so it always holds the
        // current selection and categories.
        val row = VodCategoryItemContent(
            categories, selectedCategoryId, onCategorySelected, activeItemFocusRequester, isKids, rightFocusRequester
        )
        // The row is called from a lambda: through the function interface, a class implementing a
        // composable function type fails at run time (the Compose compiler gives it no bridge).
        items(
            categories.size,
            { index -> keys(index)!! },
            VodCategoryItemContentType(VodCategoryNoContentType, categories)
        ) { index -> row(this, index) }
    }
}

/**
 * Places the search field above the adaptive poster grid and overlays a spinner or an empty
 * message when there are no items.
 */
@Composable
private fun VodGrid(
    items: List<VodItem>,
    isLoading: Boolean,
    search: String,
    onSearchChange: (String) -> Unit,
    onItemClick: (VodItem) -> Unit,
    activeTabFocusRequester: FocusRequester,
    gridFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.padding(start = 8.dp, top = 16.dp, end = 16.dp)) {
        // Up from the search field, the top of the grid, goes back to the tab bar.
        val upToTab = remember(activeTabFocusRequester) { VodSearchFieldKeyHandler(activeTabFocusRequester) }
        // onPreviewKeyEvent sees each key before the text field handles it, so Up can leave the
        // field.
        OutlinedTextField(
            value = search,
            onValueChange = onSearchChange,
            placeholder = { Text("Buscar") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().onPreviewKeyEvent(upToTab),
        )
        // The Box stacks the empty-state overlay on top of the grid.
        Box(modifier = Modifier.fillMaxSize().padding(top = 12.dp)) {
            // Adaptive fits as many columns of at least 110dp as the width allows. For example, at
            // 660dp with 12dp spacing, (660+12)/(110+12) gives 5 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 110.dp),
                modifier = Modifier.fillMaxSize().focusRequester(gridFocusRequester),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(bottom = 16.dp),
            ) {
                // The key joins type and id, so equal ids of different types do not collide.
                items(items, key = { "${it.type}_${it.id}" }) { item ->
                    VodCard(item = item, onClick = onItemClick)
                }
            }
            // The overlay appears only for an empty list. While items are showing during a reload,
            // no spinner appears.
            if (items.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    if (isLoading) CircularProgressIndicator(color = Color(0xFF00B8B4))
                    else Text("Nenhum conteúdo encontrado", color = Color.White)
                }
            }
        }
    }
}
