/*
 * Gets factory status from the API and keeps the last good response as JSON in private
 * SharedPreferences. getLatestState picks forceSync or getStatus and writes each success through
 * saveToCache. On any exception it returns getCachedState instead. That method falls back to
 * getPlaceholderState when nothing is stored or parsing fails or yields null, so callers always
 * get a response.
 */
package com.quaderia.factorywidget.data

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

class FactoryDataRepository(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("factory_widget_prefs", Context.MODE_PRIVATE)
    /**
     * Each repository instance builds its own Retrofit and OkHttp client.
     */
    private val api = FactoryApiService.create()
    private val gson = Gson()

    /**
     * Tries to fetch the latest state from the server API.
     * If the request fails for any reason, it falls back to the offline cached version.
     */
    suspend fun getLatestState(forceRefresh: Boolean = false): FactoryStatusResponse {
        return try {
            val response = if (forceRefresh) {
                api.forceSync()
            } else {
                api.getStatus()
            }
            saveToCache(response)
            response
        } catch (e: Exception) {
            e.printStackTrace()
            getCachedState()
        }
    }

    fun saveToCache(state: FactoryStatusResponse) {
        val json = gson.toJson(state)
        // apply() writes to disk in the background, but the next getString sees the new value at
        // once.
        prefs.edit().putString("cached_factory_state", json).apply()
    }

    fun getCachedState(): FactoryStatusResponse {
        val json = prefs.getString("cached_factory_state", null)
        if (json != null) {
            try {
                val cached = gson.fromJson(json, FactoryStatusResponse::class.java)
                // Gson returns null for stored text such as an empty string or the literal null,
                // hence this check.
                if (cached != null) {
                    return cached
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return getPlaceholderState()
    }

    fun getPlaceholderState(): FactoryStatusResponse {
        return FactoryStatusResponse(
            summary = FactorySummary(
                activeAgentsCount = 0,
                completedCount = 0,
                averageQuotaPercent = 100,
                lastSync = "Загрузка..."
            ),
            agents = listOf(
                AgentTask(0, "SYNC", "Загрузка данных фабрики...", "QUEUED", "")
            ),
            accounts = emptyList(),
            serverTime = ""
        )
    }
}
