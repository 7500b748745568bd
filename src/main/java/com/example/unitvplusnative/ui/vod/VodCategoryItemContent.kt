/*
 * Renders one row of a lazy category list by taking the category at the given index, marking it
 * selected when its id equals selectedCategoryId, and passing CategoryItem a click action, the
 * count and the kids flag.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.example.unitvplusnative.models.VodCategory

class VodCategoryItemContent(private val items: List<VodCategory>, private val selectedCategoryId: String?, private val onCategorySelected: (String) -> Unit, private val activeItemFocusRequester: FocusRequester, private val isKids: Boolean, private val rightFocusRequester: FocusRequester) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val cat = items.get(index)
        val name = cat.name
        val isSelected = selectedCategoryId == cat.id
        // Remembered per callback and category, so recomposition reuses one lambda that reports
        // cat.id to onCategorySelected.
        val catSelectAction = remember(onCategorySelected, cat) { { onCategorySelected.invoke(cat.id) } }
        // Only the selected row gets activeItemFocusRequester and the others get null, so focus
        // can be moved onto the selection.
        CategoryItem(name, isSelected, catSelectAction, cat.count, if (selectedCategoryId == cat.id) activeItemFocusRequester else null, isKids, rightFocusRequester = rightFocusRequester)
    }
}
