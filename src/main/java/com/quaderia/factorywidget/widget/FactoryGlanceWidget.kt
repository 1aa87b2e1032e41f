/*
 * Builds the home-screen Glance widgets that show factory status in a compact layout and a full
 * layout, which share one session logic. The Glance state comes from a read-only DataStore whose
 * flow reads the repository's cached state each time it is collected. FactoryWidget loads the
 * cached state and the latest state once per session. On each recomposition it chooses between
 * that loaded state and the current Glance state, then passes the result to its layout lambda.
 * Both layouts place a button that runs SyncActionCallback, and the full layout lists up to three
 * agent tasks with coloured status badges.
 */
package com.quaderia.factorywidget.widget

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.core.DataStore
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import com.quaderia.factorywidget.R
import com.quaderia.factorywidget.data.AgentTask
import com.quaderia.factorywidget.data.FactoryDataRepository
import com.quaderia.factorywidget.data.FactoryStatusResponse

import java.io.File

import kotlinx.coroutines.flow.flow

/**
 * The widgets' Glance state is the cached factory state. Glance reads it when a widget's session
 * starts and again on each update(), so a running session shows what a sync has just cached.
 */
object FactoryStateDefinition : GlanceStateDefinition<FactoryStatusResponse> {
    /**
     * Each call returns a new DataStore and ignores fileKey. The flow is cold, so every collection
     * reads the cache afresh; this is how a later update() picks up newly cached data.
     */
    override suspend fun getDataStore(context: Context, fileKey: String) = object : DataStore<FactoryStatusResponse> {
        override val data = flow { emit(FactoryDataRepository(context).getCachedState()) }

        // Writing through Glance's state API, such as updateAppWidgetState, reaches this method
        // and throws UnsupportedOperationException. New data must therefore go into the repository
        // cache, followed by an update() call.
        override suspend fun updateData(
            transform: suspend (t: FactoryStatusResponse) -> FactoryStatusResponse
        ): FactoryStatusResponse = throw UnsupportedOperationException("read-only")
    }

    /**
     * Names a file under cacheDir keyed by fileKey; the DataStore above reads the repository
     * instead of this file.
     */
    override fun getLocation(context: Context, fileKey: String) = File(context.cacheDir, fileKey)
}

/**
 * A widget session loads the latest state (or the cached one) and shows [content] of it. The session
 * may have read its Glance state before that load: until the Glance state differs from the cache
 * seen before the load, the loaded state is shown.
 */
open class FactoryWidget(
    private val content: @Composable (FactoryStatusResponse) -> Unit
) : GlanceAppWidget() {
    /**
     * Binding the definition here makes currentState() inside provideContent return the value
     * emitted by FactoryStateDefinition's flow.
     */
    override val stateDefinition = FactoryStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val repository = FactoryDataRepository(context)
        // The cache is read before getLatestState runs, so before is the snapshot from before any
        // refresh that the load itself may cache. That snapshot is what the session's initial
        // Glance state is compared against.
        val before = repository.getCachedState()
        val latest = repository.getLatestState()
        provideContent {
            val state = currentState<FactoryStatusResponse>()
            // Worked case: the cache holds A and getLatestState returns B. The Glance state read
            // at session start is A, which equals before, so B is shown. After a sync caches C and
            // calls update(), the state becomes C, which differs from A, so C is shown.
            content(if (state == before) latest else state)
        }
    }
}

/** The 3x1 widget. */
class FactoryCompactWidget : FactoryWidget({ WidgetContentCompact(it) })

/** The 3x2 widget. */
class FactoryFullWidget : FactoryWidget({ WidgetContentFull(it) })

/**
 * Lays out one row at 3x1: status text on the left and the sync button on the right.
 */
@Composable
fun WidgetContentCompact(data: FactoryStatusResponse) {
    Row(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(ColorProvider(R.color.widget_bg_compact))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // defaultWeight gives the text column all leftover width, so the button keeps its own size
        // however long the text is.
        Column(modifier = GlanceModifier.defaultWeight()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "🤖 Агенты: ${data.summary.activeAgentsCount} акт.",
                    style = TextStyle(
                        color = ColorProvider(R.color.text_white),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
            Spacer(modifier = GlanceModifier.height(2.dp))
            // maxLines = 1 keeps the quota percentage and the last sync time on a single line
            // inside the short widget height.
            Text(
                text = "⚡ Квота: ${data.summary.averageQuotaPercent}% | ${data.summary.lastSync}",
                style = TextStyle(color = ColorProvider(R.color.text_muted), fontSize = 10.sp),
                maxLines = 1
            )
        }
        
        // A click runs SyncActionCallback with an empty parameter set; the callback receives
        // nothing that identifies which layout was tapped.
        Box(
            modifier = GlanceModifier
                .clickable(actionRunCallback<SyncActionCallback>(actionParametersOf()))
                .background(ColorProvider(R.color.widget_btn_bg))
                .padding(horizontal = 8.dp, vertical = 6.dp)
        ) {
            Text(
                "🔄",
                style = TextStyle(
                    color = ColorProvider(R.color.white),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            )
        }
    }
}

/**
 * Lays out a header row (title, quota with account count, sync button) above a list of agent tasks
 * or an empty-state message.
 */
@Composable
fun WidgetContentFull(data: FactoryStatusResponse) {
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(ColorProvider(R.color.widget_bg_full))
            .padding(10.dp)
    ) {
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weighting this column pushes the sync button to the right edge of the header row.
            Column(modifier = GlanceModifier.defaultWeight()) {
                Text(
                    "Фабрика Агентов",
                    style = TextStyle(
                        color = ColorProvider(R.color.text_white),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                // The account count is the size of data.accounts. The percentage is
                // summary.averageQuotaPercent as given and is not recomputed from those accounts.
                Text(
                    "Квота: ${data.summary.averageQuotaPercent}% (${data.accounts.size} акк.)",
                    style = TextStyle(
                        color = ColorProvider(R.color.text_green),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
            }
            
            // Same SyncActionCallback as the compact layout, with smaller text and padding.
            Box(
                modifier = GlanceModifier
                    .clickable(actionRunCallback<SyncActionCallback>(actionParametersOf()))
                    .background(ColorProvider(R.color.widget_btn_full_bg))
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text(
                    "🔄",
                    style = TextStyle(
                        color = ColorProvider(R.color.white),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }

        Spacer(modifier = GlanceModifier.height(6.dp))

        // Takes the first three agents in list order whatever their status, despite the name
        // activeTasks. A list of two shows both; an empty list shows the placeholder below.
        val activeTasks = data.agents.take(3)
        if (activeTasks.isEmpty()) {
            // fillMaxSize centres the placeholder in the space left under the header.
            Box(
                modifier = GlanceModifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "Задач нет",
                    style = TextStyle(color = ColorProvider(R.color.text_muted), fontSize = 10.sp)
                )
            }
        } else {
            Column(modifier = GlanceModifier.fillMaxSize()) {
                activeTasks.forEach { task ->
                    AgentTaskRow(task)
                    // A spacer follows every row, including the last, so the list ends with 3dp of
                    // blank space.
                    Spacer(modifier = GlanceModifier.height(3.dp))
                }
            }
        }
    }
}

/**
 * Draws one task as a card row: the task number and the title on the left, and a status badge on
 * the right.
 */
@Composable
fun AgentTaskRow(task: AgentTask) {
    // Badge colours by status; any unknown status is shown as queued.
    val (bgColor, textColor) = when (task.status.uppercase()) {
        "IN_PROGRESS" -> Pair(R.color.badge_running_bg, R.color.badge_running_text)
        "ERROR"       -> Pair(R.color.badge_error_bg, R.color.badge_error_text)
        "IN_REVIEW"   -> Pair(R.color.badge_review_bg, R.color.badge_review_text)
        "COMPLETED"   -> Pair(R.color.badge_completed_bg, R.color.badge_completed_text)
        else          -> Pair(R.color.badge_queued_bg, R.color.badge_queued_text)
    }

    // The card background is the same for every status; only the badge colours vary.
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .background(ColorProvider(R.color.widget_card_bg))
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = GlanceModifier.defaultWeight()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = task.taskNumber,
                    style = TextStyle(
                        color = ColorProvider(R.color.text_blue),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(modifier = GlanceModifier.width(4.dp))
                // The title is limited to one line, but taskNumber is not limited, so a long
                // number narrows the space left for the title.
                Text(
                    text = task.title,
                    style = TextStyle(
                        color = ColorProvider(R.color.text_light),
                        fontSize = 10.sp
                    ),
                    maxLines = 1
                )
            }
        }
        
        Box(
            modifier = GlanceModifier
                .background(ColorProvider(bgColor))
                .padding(horizontal = 4.dp, vertical = 2.dp)
        ) {
            // The badge shows the raw status while its colour comes from the uppercased match. For
            // example, "in_review" gets the review colours but is displayed in lowercase.
            Text(
                text = task.status,
                style = TextStyle(
                    color = ColorProvider(textColor),
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Bold
                )
            )
        }
    }
}

/**
 * Значок кнопки принудительного обновления данных.
 */
internal val SyncButtonIcon: @Composable () -> Unit = {
    Text(
        text = "🔄",
        style = TextStyle(
            color = ColorProvider(R.color.text_white),
            fontSize = 13.sp
        )
    )
}

/**
 * Подпись кнопки обновления.
 */
internal val SyncButtonLabel: @Composable () -> Unit = {
    Text(
        text = "🔄 Обновить",
        style = TextStyle(
            color = ColorProvider(R.color.text_btn_blue),
            fontSize = 11.sp
        )
    )
}

/**
 * Сообщение на случай отсутствия активных задач.
 */
internal val NoActiveTasksText: @Composable () -> Unit = {
    Text(
        text = "Нет активных задач",
        style = TextStyle(
            color = ColorProvider(R.color.text_muted),
            fontSize = 11.sp
        )
    )
}
