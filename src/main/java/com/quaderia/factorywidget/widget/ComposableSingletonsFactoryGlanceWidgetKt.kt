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
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1244260836,
        false,
        FactoryGlanceWidgetLambda1
    ) as Function2<Composer, Int, Unit>

    /** Подпись кнопки «обновить». */
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1792734896,
        false,
        FactoryGlanceWidgetLambda2
    ) as Function2<Composer, Int, Unit>

    /** Альтернативное состояние без активных задач. */
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -750967257,
        false,
        FactoryGlanceWidgetLambda3
    ) as Function2<Composer, Int, Unit>
}
