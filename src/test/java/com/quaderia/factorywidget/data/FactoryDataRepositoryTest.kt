/*
 * Checks that FactoryDataRepository caches a good response and returns it when a forced refresh
 * hits a server error. With nothing usable cached, whether the preference is absent or holds
 * malformed JSON, it should return its placeholder.
 */
package com.quaderia.factorywidget.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quaderia.factorywidget.MockFactoryApi
import com.quaderia.factorywidget.state
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FactoryDataRepositoryTest {
    private val api = MockFactoryApi()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repository = FactoryDataRepository(context)

    @Test
    fun aGoodResponseIsCachedAndComesBackWhenTheServerFails() = runBlocking {
        api.state = state(3, 90)
        // A plain call is expected to GET /api/status.
        assertEquals(state(3, 90), repository.getLatestState())
        api.state = null
        // The forced refresh is expected to POST /api/sync; that gets a 500, so the cached state
        // must come back.
        assertEquals(state(3, 90), repository.getLatestState(forceRefresh = true))
        assertEquals(listOf("GET /api/status HTTP/1.1", "POST /api/sync HTTP/1.1"), List(2) { api.server.takeRequest().requestLine })
    }

    @Test
    fun withNothingReadableCachedThePlaceholderComesBack() = runBlocking {
        assertEquals(repository.getPlaceholderState(), repository.getLatestState())
        // Writes unparseable JSON under the key the repository is expected to read, so the next
        // call has to fall back to the placeholder.
        context.getSharedPreferences("factory_widget_prefs", Context.MODE_PRIVATE).edit()
            .putString("cached_factory_state", "{not json").commit()
        assertEquals("Загрузка...", repository.getLatestState().summary.lastSync)
    }
}
