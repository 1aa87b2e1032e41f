/*
 * Serves tests a settable factory state from a MockWebServer and builds such states; any request
 * gets the current state as JSON.
 */
package com.quaderia.factorywidget

import com.google.gson.Gson
import com.quaderia.factorywidget.data.AccountQuota
import com.quaderia.factorywidget.data.AgentTask
import com.quaderia.factorywidget.data.FactoryStatusResponse
import com.quaderia.factorywidget.data.FactorySummary
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** The API on a MockWebServer that the app is pointed at: it answers [state], or HTTP 500 while that is null. */
class MockFactoryApi : Dispatcher() {
    val server = MockWebServer().also { it.dispatcher = this }
    /**
     * Volatile because dispatch runs on the server's thread while the test thread sets it.
     */
    @Volatile var state: FactoryStatusResponse? = null

    init {
        System.setProperty("factory.api.url", server.url("/").toString())
    }

    override fun dispatch(request: RecordedRequest): MockResponse =
        state?.let { MockResponse().setBody(Gson().toJson(it)) } ?: MockResponse().setResponseCode(500)
}

/**
 * Both accounts share one quota, so the widgets' account count is 2 and the average equals quota;
 * lastSync is always "12:00:00".
 */
fun state(active: Int, quota: Int, vararg tasks: AgentTask) = FactoryStatusResponse(
    FactorySummary(active, 0, quota, "12:00:00"),
    tasks.toList(),
    listOf(AccountQuota("a@example.org", quotaPercent = quota), AccountQuota("b@example.org", quotaPercent = quota)),
    "2026-12-16T12:00:00Z"
)
