/*
 * Supplies the shared harness for the Robolectric tests. launch opens the launcher activity and
 * records its controller. The Activity helpers lay out Compose and search its merged semantics
 * tree by text, and AppTest tears down every recorded activity after each test. graph and seed
 * reach the app's single store, and LocalSite serves a chosen status over loopback for checks to
 * hit. Helpers that act on the screen idle the main looper afterwards, so state settles before the
 * next assertion.
 */
package me.river.nightbell

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.NightbellSnapshot
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** Base of the tests that run the app under Robolectric. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** Ends the activities and runs what is left on the main looper, which Robolectric would drop
     *  while Compose's dispatcher waits for it. */
    @After
    fun settle() {
        launched.forEach { it.pause().stop().destroy() }
        launched.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}

/**
 * Shared across every test in the process. launch adds to it, comeBack finds controllers in it,
 * and settle empties it.
 */
private val launched = mutableListOf<ActivityController<*>>()

val graph: Nightbell.Graph get() = Nightbell.require()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun awaitUntil(done: () -> Boolean) {
    // Polls for up to ten seconds and throws IllegalStateException "timed out" after that. Between
    // tries it idles the main looper so posted work runs, and sleeps 10 ms so background threads
    // can progress.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        idle()
        Thread.sleep(10)
    }
}

/**
 * Replaces the whole snapshot and blocks until the store holds it.
 */
fun seed(snapshot: NightbellSnapshot) = runBlocking { graph.store.update { snapshot } }

/** Starts the activity that the launcher intent names. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    // The launcher intent must exist and name a component. The !! fails the test otherwise.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    // The controller is recorded before setup, so settle still ends it if a later step throws.
    // setup brings the activity to resumed, and idle runs the work it queued.
    return Robolectric.buildActivity(type, intent).also(launched::add).setup().get().also { idle() }
}

fun Activity.comeBack() {
    // Passing through stop and restart makes code that runs on start and resume run again. single
    // fails unless launch started this activity.
    launched.single { it.get() == this }.pause().stop().restart().start().resume()
    idle()
}

/**
 * Searches depth first and returns the first RootForTest under the view, or null.
 */
private fun View.composeRoot(): RootForTest? =
    this as? RootForTest ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.composeRoot() }

/** The semantics nodes after a second of frames, laid out here since Robolectric draws nothing. */
@OptIn(ExperimentalComposeUiApi::class)
fun Activity.nodes(): List<SemanticsNode> {
    val root = window.decorView.composeRoot()!!
    // Twenty rounds of 50 ms advance the main looper by one second. Measuring and laying out after
    // each round lets changes reach the semantics tree.
    repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        root.measureAndLayoutForTest()
    }
    // The tree is merged, so a clickable card carries the texts of its children.
    return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
}

/**
 * Joins the node's Text entries, a field's EditableText and its content descriptions into one
 * list.
 */
fun SemanticsNode.texts(): List<String> =
    (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
        .map(AnnotatedString::text) + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

/**
 * Matches by substring, and the first node in tree order wins. NoSuchElementException is thrown if
 * none matches.
 */
fun Activity.node(text: String): SemanticsNode = nodes().first { node -> node.texts().any { text in it } }

private fun <T : Function<Boolean>> Activity.action(key: SemanticsPropertyKey<AccessibilityAction<T>>, text: String): T =
    nodes().first { key in it.config && it.texts().any { t -> text in t } }.config[key].action!!

fun Activity.click(text: String) = action(SemanticsActions.OnClick, text)().also { idle() }

/**
 * Finds the field whose texts contain the label and sets its text through the SetText action.
 */
fun Activity.type(label: String, text: String) = action(SemanticsActions.SetText, label)(AnnotatedString(text)).also { idle() }

/** A site on this machine that answers every request with [status]. */
class LocalSite(var status: Int) : AutoCloseable {
    /**
     * Port 0 binds a free loopback port, and a backlog of 0 leaves the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = "status $status".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    /**
     * Built from the port actually bound.
     */
    val url get() = "http://127.0.0.1:${server.address.port}/"

    /**
     * A delay of 0 stops the server without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}
