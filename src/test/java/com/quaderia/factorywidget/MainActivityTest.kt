/*
 * Runs MainActivity under Robolectric against a MockFactoryApi, with both widget kinds placed
 * before the activity starts. The test waits for the widgets' two first loads, then taps the sync
 * button. It checks that the third request is the POST to /api/sync, that the cache holds the new
 * state, and that both widgets redraw from it. Then the server fails, and a fourth sync must leave
 * the cache as it was.
 */
package com.quaderia.factorywidget

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.quaderia.factorywidget.data.FactoryDataRepository
import com.quaderia.factorywidget.stubs.SYNC_LABEL
import com.quaderia.factorywidget.stubs.placeWidget
import com.quaderia.factorywidget.stubs.startWorkManager
import com.quaderia.factorywidget.stubs.waitFor
import com.quaderia.factorywidget.stubs.widgetTexts
import com.quaderia.factorywidget.widget.FactoryCompactWidgetReceiver
import com.quaderia.factorywidget.widget.FactoryFullWidgetReceiver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Created first, so its URL is already in the factory.api.url property when the widgets and
     * the activity start.
     */
    private val api = MockFactoryApi()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // The widgets are placed on the home screen before the app is opened.
    init { startWorkManager(context) }
    /**
     * Index 0 is the compact widget and index 1 the full one, which the redraw check below relies
     * on.
     */
    private val widgets = listOf(FactoryCompactWidgetReceiver::class.java, FactoryFullWidgetReceiver::class.java)
        .map { placeWidget(context, it) }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * requests is the total the server should have seen after this tap, not the number of new
     * ones; the wait also needs the button's label back on screen.
     */
    private fun syncAndWait(requests: Int) {
        rule.onNodeWithText(SYNC_LABEL).performClick()
        rule.waitUntil(10_000) {
            api.server.requestCount == requests && rule.onAllNodesWithText(SYNC_LABEL).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText(SYNC_LABEL).assertIsEnabled()
    }

    @Test
    fun theSyncButtonSyncsRedrawsTheWidgetsAndComesBackEvenWhenTheServerFails() {
        rule.onNodeWithText("🤖 Фабрика Агентов").assertExists()
        waitFor("widgets") { api.server.requestCount == 2 && widgets.all { "🔄" in widgetTexts(context, it) } }
        api.state = state(4, 70)
        syncAndWait(3)
        // takeRequest yields requests in arrival order, so the last of three is the button's,
        // after the two widget loads.
        assertEquals("POST /api/sync HTTP/1.1", List(3) { api.server.takeRequest().requestLine }.last())
        assertEquals(state(4, 70), FactoryDataRepository(rule.activity).getCachedState())
        waitFor("redraw") {
            widgetTexts(context, widgets[0]).first() == "🤖 Агенты: 4 акт." &&
                "Квота: 70% (2 акк.)" in widgetTexts(context, widgets[1])
        }

        // With no state the dispatcher answers 500.
        api.state = null
        syncAndWait(4)
        assertEquals(state(4, 70), FactoryDataRepository(rule.activity).getCachedState())
    }
}
