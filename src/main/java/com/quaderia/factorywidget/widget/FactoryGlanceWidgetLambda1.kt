package com.quaderia.factorywidget.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import com.quaderia.factorywidget.R

/**
 * Значок кнопки принудительного обновления данных.
 */
internal val FactoryGlanceWidgetLambda1: @Composable () -> Unit = {
    val size = 13.sp
    Text(
        text = "\ud83d\udd04",
        style = TextStyle(
            color = ColorProvider(R.color.text_white),
            fontSize = size
        )
    )
}
