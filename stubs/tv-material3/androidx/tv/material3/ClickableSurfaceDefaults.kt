// Stand-in for the androidx.tv.material3 library (Compose for TV Material 3), which no Maven
// registry serves; written for this project with only the members its sources use.
package androidx.tv.material3

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Shape of a clickable [Surface] when resting, focused and pressed. */
@Immutable
class ClickableSurfaceShape(val shape: Shape, val focusedShape: Shape, val pressedShape: Shape)

/** Container and content colours of a clickable [Surface] when resting, focused and pressed. */
@Immutable
class ClickableSurfaceColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
)

/** Scale factor of a clickable [Surface] when resting, focused and pressed. */
@Immutable
class ClickableSurfaceScale(val scale: Float, val focusedScale: Float, val pressedScale: Float)

/** Border of a clickable [Surface] when resting, focused and pressed. */
@Immutable
class ClickableSurfaceBorder(val border: Border, val focusedBorder: Border, val pressedBorder: Border)

/** Glow of a clickable [Surface] when resting, focused and pressed. */
@Immutable
class ClickableSurfaceGlow(val glow: Glow, val focusedGlow: Glow, val pressedGlow: Glow)

/** Default values for the clickable [Surface]; parameter names and order follow the real library. */
object ClickableSurfaceDefaults {
    fun shape(
        shape: Shape = RoundedCornerShape(12.dp),
        focusedShape: Shape = shape,
        pressedShape: Shape = shape,
    ) = ClickableSurfaceShape(shape, focusedShape, pressedShape)

    /**
     * Unlike the library's colors(), this has no disabled or focused-disabled colours.
     */
    @ReadOnlyComposable
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = MaterialTheme.colorScheme.inverseSurface,
        focusedContentColor: Color = contentColorFor(focusedContainerColor),
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = contentColorFor(pressedContainerColor),
    ) = ClickableSurfaceColors(
        containerColor, contentColor,
        focusedContainerColor, focusedContentColor,
        pressedContainerColor, pressedContentColor,
    )

    fun scale(
        scale: Float = 1f,
        focusedScale: Float = 1.1f,
        pressedScale: Float = scale,
    ) = ClickableSurfaceScale(scale, focusedScale, pressedScale)

    fun border(
        border: Border = Border.None,
        focusedBorder: Border = border,
        pressedBorder: Border = focusedBorder,
    ) = ClickableSurfaceBorder(border, focusedBorder, pressedBorder)

    fun glow(
        glow: Glow = Glow.None,
        focusedGlow: Glow = glow,
        pressedGlow: Glow = glow,
    ) = ClickableSurfaceGlow(glow, focusedGlow, pressedGlow)
}
