/*
 * Holds one account's email, optional expiry, active flag and quota percentage, read from
 * snake_case JSON keys by Gson.
 */
package com.quaderia.factorywidget.data

import com.google.gson.annotations.SerializedName

data class AccountQuota(
    @SerializedName("email") val email: String,
    @SerializedName("expiry") val expiry: String? = null,
    @SerializedName("active") val active: Boolean = true,
    @SerializedName("quota_percent") val quotaPercent: Int = 100
)
