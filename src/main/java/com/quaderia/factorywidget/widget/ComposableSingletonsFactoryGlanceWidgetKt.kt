package com.quaderia.factorywidget.widget

import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Собранные lambda-функции Glance Widget.
 */
@OptIn(ComposeCompilerApi::class)
object ComposableSingletonsFactoryGlanceWidgetKt {

    /** Значок кнопки обновления данных. */
    internal val syncButtonIcon: ComposableLambda = composableLambdaInstance(
        -1244260836,
        false,
        SyncButtonIcon
    )

    /** Подпись кнопки «обновить». */
    internal val syncButtonLabel: ComposableLambda = composableLambdaInstance(
        1792734896,
        false,
        SyncButtonLabel
    )

    /** Альтернативное состояние без активных задач. */
    internal val noActiveTasksText: ComposableLambda = composableLambdaInstance(
        -750967257,
        false,
        NoActiveTasksText
    )
}
