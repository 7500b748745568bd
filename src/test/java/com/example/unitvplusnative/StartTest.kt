/*
 * Drives the app's start-up through real activities under Robolectric: each test builds an
 * activity from an intent, lets compose and the main looper run, then checks which activity it
 * starts next and what the session settings hold. The internal top-level helpers are shared by the
 * other tests of the package. open builds and sets up an activity. await pumps the main looper in
 * 16 ms steps inside compose's waitUntil. nextActivity polls for a started intent, and texts and
 * shows read the semantics tree. StandIn.start() runs before every test, and StandIn.signIn saves
 * a session for the tests that begin signed in.
 */
package com.example.unitvplusnative

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.ui.dashboard.DashboardActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** Builds, starts and shows the activity the intent names, as Android would. */
@Suppress("UNCHECKED_CAST")
internal fun open(intent: Intent): ActivityController<Activity> =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

/** Waits (at most 20 s) for [done], running the main looper and both clocks (Robolectric's, compose's) meanwhile. */
internal fun ComposeTestRule.await(what: String, done: () -> Boolean) =
    waitUntil(what, 20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); done() }

/** The intent of the next activity [from] starts. */
internal fun ComposeTestRule.nextActivity(from: Activity): Intent {
    // Filled from inside the polling lambda; it stays null until the shadow activity reports a
    // start.
    var next: Intent? = null
    // nextStartedActivity removes the intent it returns, so a second call waits for a further
    // start. The start follows asynchronous work such as a login, hence the polling.
    await("an activity started by ${from.javaClass.simpleName}") { next = shadowOf(from).nextStartedActivity; next != null }
    return next!!
}

/** Every text on the screens shown now, one entry per Text. */
internal fun ComposeTestRule.texts(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

/**
 * Matches a whole Text entry exactly, not a substring. Because texts() reads the unmerged tree,
 * each Text composable counts on its own.
 */
internal fun ComposeTestRule.shows(text: String) = text in texts()

/** The start of the app through its activities, against the stand-in: splash, login, dashboard, update. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    // The empty rule owns no activity; the composition it inspects comes from the activities that
    // open starts.
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun standIn() {
        // Runs before every test, so each one begins against a freshly started StandIn.
        StandIn.start()
    }

    // The package manager's launch intent, meaning the activity the manifest marks as launcher
    // (the splash); !! fails the test at once if there is none.
    private fun launcher() = context.packageManager.getLaunchIntentForPackage(context.packageName)!!

    @Test
    fun splashWithoutSessionOpensTheLogin() {
        val splash = open(launcher()).get()
        // With no saved session the splash goes to the login activity and finishes itself.
        assertEquals(MainActivity::class.java.name, rule.nextActivity(splash).component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashSignsInAgainWithTheSavedSessionAndOpensTheDashboard() {
        // signIn returns the SettingsRepository it filled, so the test can read what the splash
        // later writes there.
        val settings = StandIn.signIn(context)
        val splash = open(launcher()).get()
        assertEquals(DashboardActivity::class.java.name, rule.nextActivity(splash).component?.className)
        // The expiry comes only from the login the splash made; the preload asked the IPTV server.
        assertEquals("2030-12-31", settings.expirationDate)
        // The request log shows that the preload reached the live-categories action during the
        // splash.
        assertTrue(StandIn.requested("action=get_live_categories").isNotEmpty())
    }

    @Test
    fun loginRefusesAnEmptyFieldAndAWrongPasswordThenStoresTheSession() {
        val main = open(Intent(context, MainActivity::class.java)).get()
        // Both fields are still empty here, so the click must only produce the validation message.
        rule.onNodeWithText("Entrar").performClick()
        rule.onNodeWithText("Preencha usuário e senha.").assertExists()

        // The fields are taken in semantics-tree order: index 0 is the user name, index 1 the
        // password.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("maria")
        fields[1].performTextInput("errada")
        rule.onNodeWithText("Entrar").performClick()
        // The refusal arrives after an asynchronous call, so the screen is polled rather than
        // checked once.
        rule.await("the server's refusal") { rule.shows("Usuário ou senha inválidos") }

        // Without clearing, the new input would be appended to "errada" in the same field.
        fields[1].performTextClearance()
        fields[1].performTextInput("maria2024")
        rule.onNodeWithText("Entrar").performClick()
        assertEquals(DashboardActivity::class.java.name, rule.nextActivity(main).component?.className)
        // A fresh repository reads what the login stored. The user name typed was "maria" but
        // "maria_tv" is expected, so the stored name comes from the server's reply.
        val settings = SettingsRepository(context)
        assertEquals("maria_tv", settings.username)
        assertEquals("http://iptv.streamhub.example", settings.dnsUrl)
        assertEquals("https://site.api.espn.com/", settings.apiGamesUrl)
        // The session, password and token included, stays out of shared external storage.
        assertFalse(java.io.File(context.getExternalFilesDir(null), "duckplay_session.json").exists())
        // A successful login finishes the login activity after starting the dashboard.
        assertTrue(main.isFinishing)
    }

    @Test
    fun dashboardShowsTheCatalogueRowsAndTheTop10() {
        StandIn.signIn(context)
        // Opened directly, without the splash; the session saved by signIn is all it has to go on.
        open(Intent(context, DashboardActivity::class.java))
        rule.await("the rows") { rule.shows("Em alta") }
        // Each text must be a whole Text entry, so the bare numbers only match standalone labels.
        listOf("Destaques", "Top 10", "1", "2", "3", "Plataformas", "Netflix").forEach { assertTrue(it, rule.shows(it)) }
        val movies = listOf("Operação Tempestade", "Fronteira Final", "Resgate no Pantanal", "Casamento em Dobro", "O Vizinho do 302",
            "Cartas para Lúcia", "O Último Trem", "A Tartaruga Veloz", "Pipoca e o Dragão de Papel", "Lâmina do Vento: O Filme", "Amazônia Viva")
        // Only part of the eleven films needs to be composed at once; any five of them are enough.
        assertTrue(movies.count { rule.shows(it) } >= 5)

        // The series come after the films, in the last row (item 4 of the home list).
        val list = rule.onAllNodes(hasScrollToIndexAction())[0]
        // The scroll is repeated on every tick because the list may still be filling when the
        // first scroll runs.
        rule.await("the series row") { list.performScrollToIndex(4); rule.shows("Séries recentes") }
        listOf("Família Moreira", "Detetive Noturno", "Os Aventureiros do Quintal", "Espíritos da Montanha", "Hospital Central")
            .forEach { assertTrue(it, rule.shows(it)) }
    }

    @Test
    fun notificationDialogShowsTheServerMessageAndBackThenSairLeaves() {
        val settings = StandIn.signIn(context)
        // The cast gives access to onBackPressedDispatcher, which is used further down.
        val dashboard = open(Intent(context, DashboardActivity::class.java)).get() as ComponentActivity
        rule.onNodeWithContentDescription("Notificações").performClick()
        rule.await("the notification") { rule.shows("Novidades no StreamHub") }
        // Matched by prefix because the message continues past this sentence.
        assertTrue(rule.texts().any { it.startsWith("Agora com guia de programação completo") })
        rule.onNodeWithText("OK").performClick()
        rule.await("the dialog to close") { !rule.shows("Novidades no StreamHub") }
        // Dismissing with OK records the notification's version, here 3, as read.
        assertEquals(3, settings.lastReadNotificationVersion)

        // Back on the dashboard asks for confirmation instead of finishing straight away.
        dashboard.onBackPressedDispatcher.onBackPressed()
        rule.await("the exit dialog") { rule.shows("Deseja sair do aplicativo?") }
        rule.onNodeWithText("Sair").performClick()
        // Choosing Sair in the exit dialog finishes the dashboard.
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun updateDialogDownloadsThePackageAndAsksToInstallIt() {
        // No session is saved in this test; the login activity alone shows the update dialog.
        val main = open(Intent(context, MainActivity::class.java)).get()
        // The update prompt is a platform AlertDialog, not compose, so it is found through
        // ShadowAlertDialog rather than the semantics tree.
        rule.await("the update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Atualização Disponível", shadowOf(dialog).title)
        // Accepting downloads the package; the install intent only appears once the download is
        // done, hence nextActivity polling.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val install = rule.nextActivity(main)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The data URI's authority is the app's FileProvider, so the package is handed over as a
        // content URI, not a file path.
        assertEquals("com.example.unitvplusnative.fileprovider", install.data?.authority)
        // The request log confirms the package was fetched.
        assertTrue(StandIn.requested("/api/update.apk").isNotEmpty())
    }
}
