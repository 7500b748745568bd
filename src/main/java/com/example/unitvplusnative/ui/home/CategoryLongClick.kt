/*
 * Long-press counterpart of a category click: it selects the category unless it is adult while
 * parental controls are locked, in which case it does nothing, with no PIN prompt and no focus
 * change.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.utils.AdultContentFilter
import com.example.unitvplusnative.utils.ParentalControlManager

internal class CategoryLongClick(
    private val category: ChannelCategory,
    private val parentalManager: ParentalControlManager,
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        if (!AdultContentFilter.isAdultCategory(category.name) || parentalManager.isUnlocked) {
            viewModel.selectCategory(category)
        }
    }

}
