/*
 * Renders one related clip card for each lazy list index. It looks up the clip in the captured
 * list, gives the card a fixed width and forwards clicks to the callback along with that clip.
 */
package com.example.unitvplusnative.ui.karaoke

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp
import com.example.unitvplusnative.models.KaraokeClip

class RelatedClipItemContent(
  private val items: List<KaraokeClip>,
  private val onRelatedClipClick: (KaraokeClip) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
      // An index outside the bounds of items throws IndexOutOfBoundsException.
      val relatedClip = items[index]
      // The fixed 140dp width gives every card the same size regardless of its content.
      Box(modifier = Modifier.width(140.dp).focusProperties {
          // Block focus from moving down out of the card
          down = FocusRequester.Cancel
      }) {
          KaraokeClipCard(relatedClip, {
              // Tap to open and play a related clip
              onRelatedClipClick(relatedClip)
          })
      }
  }
}
