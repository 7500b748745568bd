// Stand-in for the androidx.tv.material3 library (Compose for TV Material 3), which no Maven
// registry serves; written for this project with only the members its sources use.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A border drawn over a surface: [border] is the stroke, [inset] moves it inwards from the
 * surface's edge, and [shape] is its outline. When no shape is given the border follows the
 * surface's own (current) shape.
 */
@Immutable
class Border(
    val border: BorderStroke,
    val inset: Dp = 0.dp,
    val shape: Shape = SurfaceShape,
) {
    companion object {
        /** No border at all. */
        val None = Border(BorderStroke(0.dp, Color.Transparent), 0.dp, RectangleShape)
    }
}

/** Marker for "use the surface's shape"; compared by identity, never drawn itself. */
internal object SurfaceShape : Shape by RectangleShape

/** A coloured shadow around a surface; [elevation] 0 dp means none. */
@Immutable
class Glow(val elevationColor: Color, val elevation: Dp) {
    companion object {
        val None = Glow(Color.Transparent, 0.dp)
    }
}
