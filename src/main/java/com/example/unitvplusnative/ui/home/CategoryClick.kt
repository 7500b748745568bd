/*
 * Handles a click on a channel category: an adult category is gated behind the parental PIN while
 * controls are locked, and every other path selects the category and sends focus back to the
 * drawer.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.utils.ParentalControlManager

internal class CategoryClick(
    private val category: ChannelCategory,
    private val parentalManager: ParentalControlManager,
    private val viewModel: HomeViewModel,
    private val drawerFocusRequester: androidx.compose.ui.focus.FocusRequester,
    private val pendingCategory: androidx.compose.runtime.MutableState<ChannelCategory?>,
    private val showPinModal: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (com.example.unitvplusnative.utils.AdultContentFilter.isAdultCategory(category.name) && !parentalManager.isUnlocked) {
            val correctPin = parentalManager.getPin()
            // Ask for the PIN only when one other than the default is set
            if (correctPin != "0000" && correctPin.isNotEmpty()) {
                // On this path nothing is selected; the category is only remembered alongside the
                // raised modal flag.
                pendingCategory.value = category
                showPinModal.value = true
            } else {
                viewModel.selectCategory(category)
                // Exceptions from requestFocus are swallowed, so the selection above still stands
                // if focusing fails.
                try { drawerFocusRequester.requestFocus() } catch (_: Exception) {}
            }
        } else {
            viewModel.selectCategory(category)
            try { drawerFocusRequester.requestFocus() } catch (_: Exception) {}
        }
    }

}
