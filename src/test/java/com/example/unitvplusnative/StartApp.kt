package com.example.unitvplusnative

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The README's start command (`-Dtest=StartApp`; its name keeps it out of a plain `mvn test`):
 * starts the stand-in servers, launches the app by its launcher intent on a 1280 x 720 screen and
 * follows it screen by screen, printing each screen's texts and saving its picture under
 * target/start/. Given -Dstart.user and -Dstart.pass it types them into the login screen and
 * presses Entrar, on to the dashboard.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * The counter numbers both the printed screens and the picture files.
     */
    private var shown = 0
    private lateinit var screen: ActivityController<Activity>

    @Test
    fun start() {
        StandIn.start()
        val context: Context = ApplicationProvider.getApplicationContext()
        // The launcher intent starts the app the way the home screen does.
        screen = open(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        show()
        goOn()
        // Only a splash without a session leads to MainActivity; otherwise it goes straight to the
        // dashboard.
        if (screen.get() is MainActivity) {
            rule.await("the login screen") { rule.shows("Entrar") }
            show()
            // Without start.user, the run stops after showing the login screen.
            val user = System.getProperty("start.user") ?: return
            val fields = rule.onAllNodes(hasSetTextAction())
            // The username goes in the first text field and the password in the second, in screen
            // order.
            fields[0].performTextInput(user)
            fields[1].performTextInput(System.getProperty("start.pass", ""))
            rule.onNodeWithText("Entrar").performClick()
            // On a failure the current screen is printed and saved before rethrowing, so the
            // output shows where it stopped.
            runCatching { goOn() }.onFailure { show(); throw it }
        }
        rule.await("the dashboard's rows") { rule.shows("Destaques") }
        // A few more seconds, for the series and the pictures that come after the first row.
        val end = System.currentTimeMillis() + 3000
        rule.await("the rest of the dashboard") { System.currentTimeMillis() > end }
        show()
    }

    /** Opens the activity the current one starts, and closes the current one. */
    private fun goOn() {
        val next = rule.nextActivity(screen.get())
        // The current activity is destroyed only after the next intent has been found.
        screen.pause().stop().destroy()
        screen = open(next)
    }

    private fun show() {
        val activity = screen.get()
        val name = activity.javaClass.simpleName
        println("== screen ${++shown}: $name")
        rule.texts().forEach { println("   $it") }
        // Only a dialog that is still showing is printed.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let {
            println("   [dialog] ${shadowOf(it).title}: ${shadowOf(it).message.toString().replace("\n", " ")}")
        }
        val decor = activity.window.decorView
        // NATIVE graphics mode makes draw() paint real pixels at the decor view's laid-out size.
        val picture = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(picture))
        // The files are named "<number>-<activity>.png", e.g. "2-MainActivity.png".
        val file = File("target/start/$shown-$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: ${file.absolutePath}")
    }
}
