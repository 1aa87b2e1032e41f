/*
 * Stand-in for the phone's home screen, run under Robolectric by the README's start command
 * (`mvn -q test -Dtest=HomeScreen -Dfactory.data=FILE`). It does the host's part only: starts the
 * API stand-in on the data file, places the manifest's widgets through AppWidgetManager and taps
 * their 🔄, launches the app from its launcher intent and taps its sync button, and prints what the
 * app and the widgets show.
 */
package com.quaderia.factorywidget.stubs

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.quaderia.factorywidget.widget.FactoryCompactWidgetReceiver
import com.quaderia.factorywidget.widget.FactoryFullWidgetReceiver
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser
import java.io.File

const val SYNC_LABEL = "🔄 Синхронизировать сейчас"

/** Starts WorkManager as the androidx.startup provider would on a phone. */
fun startWorkManager(context: Context) = WorkManagerTestInitHelper.initializeTestWorkManager(
    context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
)

private var nextWidgetId = 1

/** Places a widget of [receiver] as a launcher does, from the manifest and its provider XML. */
fun placeWidget(context: Context, receiver: Class<out AppWidgetProvider>): Int {
    val manager = shadowOf(AppWidgetManager.getInstance(context))
    val component = ComponentName(context, receiver)
    val metaData = context.packageManager.getReceiverInfo(component, PackageManager.GET_META_DATA).metaData
    val info = AppWidgetProviderInfo().apply { provider = component }
    context.resources.getXml(metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)).use { parser ->
        while (parser.next() != XmlPullParser.START_TAG) continue
        val attrs = intArrayOf(android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout)
        context.obtainStyledAttributes(Xml.asAttributeSet(parser), attrs).apply {
            info.minWidth = getDimensionPixelSize(0, 0)
            info.minHeight = getDimensionPixelSize(1, 0)
            info.initialLayout = getResourceId(2, 0)
            recycle()
        }
    }
    val id = nextWidgetId++
    manager.setAlwaysRecreateViewsDuringUpdate(true)
    manager.addBoundWidget(id, info)
    // The update broadcast goes to this receiver alone (Robolectric would hand it to every
    // receiver of the action).
    receiver.getDeclaredConstructor().newInstance().apply {
        setPendingResult(BroadcastReceiver.PendingResult(0, null, null, 2, false, false, null, 0, 0))
        onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    }
    return id
}

/** The widget's views as last drawn, or null before its first update. */
fun widgetView(context: Context, id: Int): View? = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)

/** The texts of a widget's views that are shown, in order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun widgetTexts(context: Context, id: Int) = widgetView(context, id)?.let(::texts).orEmpty()

/** The shown view of a widget whose text is [text]. */
fun widgetTextView(context: Context, id: Int, text: String): TextView = ArrayList<View>()
    .also { widgetView(context, id)!!.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
    .filterIsInstance<TextView>().single { it.text.toString() == text }

/** Taps the view of a widget that holds [text] (or its nearest clickable parent). */
fun tapWidget(context: Context, id: Int, text: String) {
    var view: View = widgetTextView(context, id, text)
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

/** Runs the main looper until [done] holds, for at most ten seconds. */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun screenTexts(rule: ComposeTestRule): List<String> {
    fun SemanticsNode.all(): List<String> =
        config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + children.flatMap { it.all() }
    return rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().all()
}

@RunWith(RobolectricTestRunner::class)
class HomeScreen {
    @Test
    fun run() {
        val api = FactoryApiStub(File(System.getProperty("factory.data", "stubs/sample-data.json")))
        System.setProperty("factory.api.url", api.url)
        val context = ApplicationProvider.getApplicationContext<Context>()
        startWorkManager(context)

        val widgets = mapOf(
            "Виджет 3x1" to placeWidget(context, FactoryCompactWidgetReceiver::class.java),
            "Виджет 3x2" to placeWidget(context, FactoryFullWidgetReceiver::class.java)
        )
        // A widget first shows the cache, then what its load brought: let the redraws settle.
        fun settle() = repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        widgets.forEach { (name, id) -> waitFor(name) { "🔄" in widgetTexts(context, id) } }
        settle()
        fun printWidgets(after: String) = widgets.forEach { (name, id) -> println("== $name$after: ${widgetTexts(context, id)}") }
        printWidgets("")
        // The compact widget shows the time of the last sync, so it is redrawn by every sync.
        fun awaitRedraw(tap: () -> Unit) = widgetView(context, widgets.getValue("Виджет 3x1")).let { before ->
            tap()
            waitFor("redraw") { widgetView(context, widgets.getValue("Виджет 3x1")) !== before }
            settle()
        }

        awaitRedraw { tapWidget(context, widgets.getValue("Виджет 3x2"), "🔄") }
        printWidgets(" после 🔄")

        // Compose's test rule reads and taps the screen.
        val rule = createEmptyComposeRule()
        rule.apply(object : Statement() {
            override fun evaluate() {
                ActivityScenario.launch<Activity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
                println("== Экран приложения: ${screenTexts(rule)}")
                awaitRedraw { rule.onNodeWithText(SYNC_LABEL).performClick() }
                rule.waitUntil(10_000) { SYNC_LABEL in screenTexts(rule) }
                println("== После «$SYNC_LABEL»: ${screenTexts(rule)}")
                printWidgets(" после «$SYNC_LABEL»")
            }
        }, Description.EMPTY).evaluate()
        api.stop()
    }
}
