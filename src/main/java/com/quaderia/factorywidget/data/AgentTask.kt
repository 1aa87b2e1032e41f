/*
 * Describes one agent task as read from JSON: numeric id, task number string, title, status and
 * optional update time.
 */
package com.quaderia.factorywidget.data

import com.google.gson.annotations.SerializedName

data class AgentTask(
    @SerializedName("id") val id: Int,
    @SerializedName("task_number") val taskNumber: String,
    @SerializedName("title") val title: String,
    @SerializedName("status") val status: String,
    @SerializedName("updated_at") val updatedAt: String? = null
)
