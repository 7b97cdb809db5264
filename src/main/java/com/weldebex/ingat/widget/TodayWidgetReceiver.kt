/*
 * Android app-widget broadcast receiver that hosts the TodayWidget Glance widget.
 */
package com.weldebex.ingat.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class TodayWidgetReceiver : GlanceAppWidgetReceiver() {
    /**
     * Glance forwards widget updates and lifecycle events to this instance.
     */
    override val glanceAppWidget: GlanceAppWidget = TodayWidget()
}
