package com.quaderia.factorywidget

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quaderia.factorywidget.data.FactoryDataRepository
import com.quaderia.factorywidget.stubs.SYNC_LABEL
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val api = MockFactoryApi()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun syncAndWait(requests: Int) {
        rule.onNodeWithText(SYNC_LABEL).performClick()
        rule.waitUntil(10_000) {
            api.server.requestCount == requests && rule.onAllNodesWithText(SYNC_LABEL).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText(SYNC_LABEL).assertIsEnabled()
    }

    @Test
    fun theSyncButtonSyncsAndComesBackEvenWhenTheServerFails() {
        rule.onNodeWithText("🤖 Фабрика Агентов").assertExists()
        api.state = state(4, 70)
        syncAndWait(1)
        assertEquals("POST /api/sync HTTP/1.1", api.server.takeRequest().requestLine)
        assertEquals(state(4, 70), FactoryDataRepository(rule.activity).getCachedState())

        api.state = null
        syncAndWait(2)
        assertEquals(state(4, 70), FactoryDataRepository(rule.activity).getCachedState())
    }
}
