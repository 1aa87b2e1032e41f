/*
 * Handles the widgets' refresh button by fetching the latest repository state on the IO
 * dispatcher, then redrawing every placed instance of both widgets.
 */
package com.quaderia.factorywidget.widget

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.updateAll

import com.quaderia.factorywidget.data.FactoryDataRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Обрабатывает действие обновления данных из кнопки “обновить” на виджетах.
 */
class SyncActionCallback : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        // withContext suspends until the fetch returns, so both redraws below read the fresh
        // state.
        withContext(Dispatchers.IO) { FactoryDataRepository(context).getLatestState(true) }

        FactoryCompactWidget().updateAll(context)
        FactoryFullWidget().updateAll(context)
    }
}
