// Stand-in for the androidx.tv.material3 library (Compose for TV Material 3), which no Maven
// registry serves; written for this project with only the members its sources use.
package androidx.tv.material3

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/** Applies a material3 theme with a dark colour scheme, the TV library's default. */
@Composable
fun MaterialTheme(content: @Composable () -> Unit) {
    // Unlike the library's MaterialTheme, this takes no colorScheme, shapes or typography.
    androidx.compose.material3.MaterialTheme(colorScheme = darkColorScheme(), content = content)
}

/** Reads the values of the current theme; they come from the material3 theme. */
object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = androidx.compose.material3.MaterialTheme.colorScheme

    val typography: Typography
        @Composable @ReadOnlyComposable get() = androidx.compose.material3.MaterialTheme.typography
}
