/*
 * Wraps a call to detectTapGestures with no callbacks as a reusable PointerInputEventHandler
 * object.
 */
package com.example.unitvplusnative.ui.karaoke

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes taps without reacting to them
internal object KaraokeDetailModalTapHandler : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
      // detectTapGestures suspends and keeps handling gestures until the pointer input coroutine
      // is cancelled.
      detectTapGestures()
  }
}
