/*
 * The top-level payload of both API calls, which is also the form stored as cached JSON.
 */
package com.quaderia.factorywidget.data

import com.google.gson.annotations.SerializedName

data class FactoryStatusResponse(
    @SerializedName("summary") val summary: FactorySummary,
    @SerializedName("agents") val agents: List<AgentTask>,
    @SerializedName("accounts") val accounts: List<AccountQuota>,
    @SerializedName("server_time") val serverTime: String
)
