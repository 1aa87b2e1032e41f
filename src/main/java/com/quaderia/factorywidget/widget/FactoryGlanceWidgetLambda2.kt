package com.quaderia.factorywidget.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import com.quaderia.factorywidget.R

/**
 * Подпись кнопки обновления.
 */
internal val FactoryGlanceWidgetLambda2: @Composable () -> Unit = {
    val size = 11.sp
    Text(
        text = "🔄 Обновить",
        style = TextStyle(
            color = ColorProvider(R.color.text_btn_blue),
            fontSize = size
        )
    )
}
