/*
 * Receives the system's app widget broadcasts and hands them to FactoryCompactWidget for drawing.
 */
package com.quaderia.factorywidget.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * Точка входа Glance-реализации маленького виджета.
 */
class FactoryCompactWidgetReceiver : GlanceAppWidgetReceiver() {

    /**
     * One widget instance, created once per receiver object.
     */
    override val glanceAppWidget: GlanceAppWidget = FactoryCompactWidget()
}
