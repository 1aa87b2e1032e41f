/*
 * Places a compact and a full widget against a MockFactoryApi and checks the visible texts of
 * each, in view order. It also checks the badge colours per task status and the white 🔄 buttons.
 * Then the state changes and the compact widget's 🔄 is tapped. Both widgets must redraw from the
 * new state, and that tap must send exactly one POST /api/sync.
 */
package com.quaderia.factorywidget.widget

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quaderia.factorywidget.MockFactoryApi
import com.quaderia.factorywidget.R
import com.quaderia.factorywidget.data.AgentTask
import com.quaderia.factorywidget.state
import com.quaderia.factorywidget.stubs.placeWidget
import com.quaderia.factorywidget.stubs.startWorkManager
import com.quaderia.factorywidget.stubs.tapWidget
import com.quaderia.factorywidget.stubs.waitFor
import com.quaderia.factorywidget.stubs.widgetTextView
import com.quaderia.factorywidget.stubs.widgetTexts
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FactoryWidgetTest {
    private val api = MockFactoryApi()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * A timed-out wait is swallowed, so the assertEquals that follows reports the expected and
     * actual texts.
     */
    private fun assertShows(id: Int, vararg texts: String) {
        runCatching { waitFor("widget $id") { widgetTexts(context, id) == texts.toList() } }
        assertEquals(texts.toList(), widgetTexts(context, id))
    }

    /**
     * The view must be the single shown TextView whose text is exactly status.
     */
    private fun badgeColor(id: Int, status: String) = widgetTextView(context, id, status).currentTextColor

    @Test
    fun placedWidgetsShowTheServerStateAndSyncFromTheirButton() {
        api.state = state(
            1, 75,
            AgentTask(1, "T-1", "A", "error"), AgentTask(2, "T-2", "B", "PAUSED"),
            AgentTask(3, "T-3", "C", "IN_REVIEW"), AgentTask(4, "T-4", "D", "COMPLETED")
        )
        startWorkManager(context)
        val compact = placeWidget(context, FactoryCompactWidgetReceiver::class.java)
        val full = placeWidget(context, FactoryFullWidgetReceiver::class.java)
        assertShows(compact, "🤖 Агенты: 1 акт.", "⚡ Квота: 75% | 12:00:00", "🔄")
        // Of the four tasks, only the COMPLETED one is absent from the expected list.
        assertShows(full, "Фабрика Агентов", "Квота: 75% (2 акк.)", "🔄", "T-1", "A", "error", "T-2", "B", "PAUSED", "T-3", "C", "IN_REVIEW")
        assertEquals(context.getColor(R.color.badge_error_text), badgeColor(full, "error"))
        assertEquals(context.getColor(R.color.badge_queued_text), badgeColor(full, "PAUSED"))
        assertEquals(context.getColor(R.color.badge_review_text), badgeColor(full, "IN_REVIEW"))
        // Opaque white as an ARGB int, for both widgets' sync buttons.
        assertEquals(listOf(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt()), listOf(badgeColor(compact, "🔄"), badgeColor(full, "🔄")))

        api.state = state(0, 40)
        // Tapping one widget's button must redraw both widgets.
        tapWidget(context, compact, "🔄")
        assertShows(compact, "🤖 Агенты: 0 акт.", "⚡ Квота: 40% | 12:00:00", "🔄")
        assertShows(full, "Фабрика Агентов", "Квота: 40% (2 акк.)", "🔄", "Задач нет")
        // takeRequest with a zero timeout returns null once the queue is empty, which ends the
        // sequence; the GETs from the first loads are drained along with the POST.
        val requests = generateSequence { api.server.takeRequest(0, SECONDS) }.map { it.requestLine }.toList()
        assertEquals("POST /api/sync HTTP/1.1", requests.single { it.startsWith("POST") })
    }
}
