// Stand-in for the androidx.tv.material3 library (Compose for TV Material 3), which no Maven
// registry serves; written for this project with only the members its sources use.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * A clickable, focusable surface. Its shape, colours, scale, border and glow follow its state:
 * pressed wins over focused, focused over resting. The content colour is provided through
 * material3 LocalContentColor. Click and long click come from foundation's combinedClickable,
 * which also handles the D-pad centre / Enter keys.
 */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    border: ClickableSurfaceBorder = ClickableSurfaceDefaults.border(),
    glow: ClickableSurfaceGlow = ClickableSurfaceDefaults.glow(),
    interactionSource: MutableInteractionSource? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val pressed by source.collectIsPressedAsState()

    val currentShape = when {
        pressed -> shape.pressedShape
        focused -> shape.focusedShape
        else -> shape.shape
    }
    val containerColor = when {
        pressed -> colors.pressedContainerColor
        focused -> colors.focusedContainerColor
        else -> colors.containerColor
    }
    val contentColor = when {
        pressed -> colors.pressedContentColor
        focused -> colors.focusedContentColor
        else -> colors.contentColor
    }
    // The scale switches at once to the value for the current state in this stub, whereas the real
    // tv-material3 Surface animates between its resting, focused and pressed scales.
    val currentScale = when {
        pressed -> scale.pressedScale
        focused -> scale.focusedScale
        else -> scale.scale
    }
    val currentBorder = when {
        pressed -> border.pressedBorder
        focused -> border.focusedBorder
        else -> border.border
    }
    val currentGlow = when {
        pressed -> glow.pressedGlow
        focused -> glow.focusedGlow
        else -> glow.glow
    }

    Box(
        modifier = modifier
            .graphicsLayer {
                scaleX = currentScale
                scaleY = currentScale
            }
            .then(
                if (currentGlow.elevation > 0.dp) {
                    Modifier.shadow(
                        elevation = currentGlow.elevation,
                        shape = currentShape,
                        clip = false,
                        ambientColor = currentGlow.elevationColor,
                        spotColor = currentGlow.elevationColor,
                    )
                } else {
                    Modifier
                }
            )
            .clip(currentShape)
            .background(containerColor, currentShape)
            .combinedClickable(
                interactionSource = source,
                indication = null,
                onLongClick = onLongClick,
                onClick = onClick,
            ),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            content()
        }
        if (currentBorder !== Border.None) {
            // Drawn after the content so it stays visible over images.
            Box(
                Modifier
                    .matchParentSize()
                    .padding(currentBorder.inset.coerceAtLeast(0.dp))
                    .border(
                        currentBorder.border,
                        if (currentBorder.shape === SurfaceShape) currentShape else currentBorder.shape,
                    )
            )
        }
    }
}
