/*
 * Holds aggregate counts, average quota percentage and last sync text. The placeholder state fills
 * these with zeros, 100 and a loading label.
 */
package com.quaderia.factorywidget.data

import com.google.gson.annotations.SerializedName

data class FactorySummary(
    @SerializedName("active_agents_count") val activeAgentsCount: Int,
    @SerializedName("completed_count") val completedCount: Int,
    @SerializedName("average_quota_percent") val averageQuotaPercent: Int,
    @SerializedName("last_sync") val lastSync: String
)
