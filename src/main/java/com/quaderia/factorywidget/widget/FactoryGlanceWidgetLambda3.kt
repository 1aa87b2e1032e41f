package com.quaderia.factorywidget.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import com.quaderia.factorywidget.R

/**
 * Сообщение на случай отсутствия активных задач.
 */
internal val FactoryGlanceWidgetLambda3: @Composable () -> Unit = {
    val size = 11.sp
    Text(
        text = "Нет активных задач",
        style = TextStyle(
            color = ColorProvider(R.color.text_muted),
            fontSize = size
        )
    )
}
