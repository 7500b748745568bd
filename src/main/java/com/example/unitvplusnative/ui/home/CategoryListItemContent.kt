/*
 * Renders one category row in a lazy list. It reads the item at the given index as a
 * ChannelCategory and compares its id with the current category in the content state. That
 * comparison decides whether the row is selected and whether it holds the categories focus
 * requester. The row is drawn by CategoryItem with remembered click and long-click handlers. The
 * click handler also receives the drawer focus requester and the shared pendingCategory and
 * showPinModal states.
 */
package com.example.unitvplusnative.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.utils.ParentalControlManager

class CategoryListItemContent(
    private val items: List<*>,
    private val state: HomeUiState,
    private val categoriesFocusRequester: FocusRequester,
    private val parentalManager: ParentalControlManager,
    private val viewModel: HomeViewModel,
    private val drawerFocusRequester: FocusRequester,
    private val pendingCategory: MutableState<ChannelCategory?>,
    private val showPinModal: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The cast throws if the item at this index is not a ChannelCategory, and index must lie
        // within items.
        val category: ChannelCategory = items[index] as ChannelCategory
        // The cast to HomeUiState.Content throws if state holds any other variant, so this row
        // must only be shown with content.
        val isSelected: Boolean = category.id == (state as HomeUiState.Content).currentCategory?.id
        // The selected category, or the first one when none is selected, takes the focus requester.
        val categoryModifier: Modifier = if (isSelected) {
            Modifier.focusRequester(categoriesFocusRequester)
        } else {
            // indexOf looks the category up in state.categories, not in items, using equality, and
            // gives -1 when it is absent. For example, with no current category, only the row
            // equal to state.categories[0] gets the requester.
            if (state.categories.indexOf(category) == 0 &&
                state.currentCategory == null
            ) {
                Modifier.focusRequester(categoriesFocusRequester)
            } else {
                Modifier
            }
        }
        // Only category, parentalManager and viewModel are remember keys, so a new
        // drawerFocusRequester or MutableState passed in later does not rebuild this handler.
        val onClick: () -> Unit = remember(category, parentalManager, viewModel) {
            CategoryClick(
                category,
                parentalManager,
                viewModel,
                drawerFocusRequester,
                pendingCategory,
                showPinModal
            )
        }
        // Keyed like onClick, so the same handler is reused across recompositions while the
        // category and managers are unchanged.
        val onLongClick: () -> Unit = remember(category, parentalManager, viewModel) {
            CategoryLongClick(category, parentalManager, viewModel)
        }
        CategoryItem(
            category,
            0,
            isSelected,
            categoryModifier,
            onClick,
            onLongClick
        )
    }
}
