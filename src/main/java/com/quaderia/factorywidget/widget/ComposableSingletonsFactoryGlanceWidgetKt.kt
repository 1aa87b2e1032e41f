package com.quaderia.factorywidget.widget

import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Собранные lambda-функции Glance Widget.
 */
@OptIn(ComposeCompilerApi::class)
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsFactoryGlanceWidgetKt {

    /** Значок кнопки обновления данных. */
    internal val syncButtonIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1244260836,
        false,
        SyncButtonIcon
    ) as Function2<Composer, Int, Unit>

    /** Подпись кнопки «обновить». */
    internal val syncButtonLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1792734896,
        false,
        SyncButtonLabel
    ) as Function2<Composer, Int, Unit>

    /** Альтернативное состояние без активных задач. */
    internal val noActiveTasksText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -750967257,
        false,
        NoActiveTasksText
    ) as Function2<Composer, Int, Unit>
}
