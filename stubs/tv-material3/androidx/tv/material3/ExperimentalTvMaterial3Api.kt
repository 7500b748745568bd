// Stand-in for the androidx.tv.material3 library (Compose for TV Material 3), which no Maven
// registry serves; written for this project with only the members its sources use.
package androidx.tv.material3

@RequiresOptIn("This tv-material API is experimental and likely to change or to be removed in the future.")
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api
