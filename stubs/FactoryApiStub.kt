/*
 * Stand-in for the factory API server (https://widget-api.example cannot be had here): an HTTP
 * server on 127.0.0.1 that answers GET /api/status and POST /api/sync with the app's JSON,
 * computed from a data file of `agents` and `accounts` in the app's own shapes.
 */
package com.quaderia.factorywidget.stubs

import com.google.gson.Gson
import com.quaderia.factorywidget.data.AccountQuota
import com.quaderia.factorywidget.data.AgentTask
import com.quaderia.factorywidget.data.FactoryStatusResponse
import com.quaderia.factorywidget.data.FactorySummary
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

class FactoryApiStub(private val dataFile: File) {
    private class Data(val agents: List<AgentTask>, val accounts: List<AccountQuota>)

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var lastSync: FactoryStatusResponse? = null

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        // GET answers the state of the last sync (syncing first if there was none).
        server.createContext("/api/status") { answer(it) { lastSync ?: sync() } }
        server.createContext("/api/sync") { answer(it) { sync() } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Re-reads the data file and stamps the time of this sync. */
    private fun sync(): FactoryStatusResponse {
        val data = dataFile.reader().use { gson.fromJson(it, Data::class.java) }
        val state = FactoryStatusResponse(
            summary = FactorySummary(
                activeAgentsCount = data.agents.count { it.status == "IN_PROGRESS" },
                completedCount = data.agents.count { it.status == "COMPLETED" },
                averageQuotaPercent = data.accounts.sumOf { it.quotaPercent } / maxOf(1, data.accounts.size),
                lastSync = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
            ),
            agents = data.agents,
            accounts = data.accounts,
            serverTime = OffsetDateTime.now().toString()
        )
        lastSync = state
        return state
    }

    /** An unreadable or missing data file answers HTTP 500. */
    private fun answer(exchange: HttpExchange, state: () -> FactoryStatusResponse) {
        val (code, body) = try {
            200 to gson.toJson(state())
        } catch (e: Exception) {
            500 to gson.toJson(mapOf("error" to e.toString()))
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
