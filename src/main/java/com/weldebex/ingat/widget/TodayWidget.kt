/*
 * Builds a home-screen widget from a single read of the app store's reminder state. provideGlance
 * first computes everything it needs (the queue list and the overdue count) against one shared
 * timestamp, and only then hands that data to provideContent for layout. Because the store value
 * is read once rather than observed, the widget keeps showing that snapshot until it is rebuilt,
 * which refresh triggers for every placed instance.
 */
package com.weldebex.ingat.widget

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.weldebex.ingat.MainActivity
import com.weldebex.ingat.data.AppServices
import com.weldebex.ingat.logic.Grouping
import com.weldebex.ingat.net.toInstant
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Home-screen widget: the “Today's queue” bucket — never your whole list. */
class TodayWidget : GlanceAppWidget() {
    /**
     * Uses a 24-hour clock with a dot separator, so 14:05 local time renders as "14.05".
     */
    internal val timeFmt = DateTimeFormatter.ofPattern("HH.mm")

    /**
     * Reuses one `now` for filtering, sorting and time labels, so a reminder cannot land in
     * different buckets between the queue and the overdue count.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val snap = AppServices.store(context).state.value
        val now = Instant.now()
        // Reminders with any other status are dropped before bucketing, so they appear neither in
        // the queue nor in the overdue count.
        val all = snap.reminders.values.filter { it.status == "ACTIVE" || it.status == "DRAFT" }
        // Sorted ascending by listDate, so the earliest entries are the ones kept by take(4)
        // below.
        val queue = all
            .filter { Grouping.todayBucket(it.dueAt.toInstant(), it.deliveries, now) == Grouping.TodayBucket.QUEUE }
            .sortedBy { Grouping.listDate(it.dueAt.toInstant(), it.deliveries, now) }
        // Only the number of overdue reminders is shown, never their titles.
        val overdue = all.count { Grouping.todayBucket(it.dueAt.toInstant(), it.deliveries, now) == Grouping.TodayBucket.OVERDUE }

        provideContent {
            GlanceTheme {
                // The whole card is one click target that opens MainActivity, so individual rows
                // have no separate actions.
                Column(
                    modifier = GlanceModifier.fillMaxSize().background(Color(0xFFE8EDD9))
                        .cornerRadius(16.dp).padding(12.dp)
                        .clickable(actionStartActivity<MainActivity>()),
                ) {
                    Row(modifier = GlanceModifier.fillMaxWidth()) {
                        Text("TODAY", style = TextStyle(color = ColorProvider(Color(0xFF63800F)), fontSize = 11.sp, fontWeight = FontWeight.Bold))
                        Spacer(GlanceModifier.width(8.dp))
                        // When overdue is zero the header shows only the label, with no overdue
                        // text.
                        if (overdue > 0) {
                            Text("$overdue overdue", style = TextStyle(color = ColorProvider(Color(0xFFA8890F)), fontSize = 11.sp))
                        }
                    }
                    // When the queue is empty this message is the only body content, since the
                    // loop below draws nothing.
                    if (queue.isEmpty()) {
                        Text(
                            "Nothing more in queue today",
                            modifier = GlanceModifier.padding(top = 6.dp),
                            style = TextStyle(color = ColorProvider(Color(0xA3232823)), fontSize = 13.sp),
                        )
                    }
                    // At most four rows are drawn, each labelled with its listDate converted to
                    // the device's default time zone.
                    queue.take(4).forEach { r ->
                        val t = Grouping.listDate(r.dueAt.toInstant(), r.deliveries, now)
                            .atZone(ZoneId.systemDefault()).format(timeFmt)
                        Row(modifier = GlanceModifier.fillMaxWidth().padding(top = 4.dp)) {
                            Text(t, style = TextStyle(color = ColorProvider(Color(0xA3232823)), fontSize = 13.sp))
                            Spacer(GlanceModifier.width(8.dp))
                            Text(
                                r.title, maxLines = 1,
                                style = TextStyle(color = ColorProvider(Color(0xFF232823)), fontSize = 13.sp),
                            )
                        }
                    }
                    // For example, seven queued reminders draw four rows followed by "+3 more".
                    if (queue.size > 4) {
                        Text(
                            "+${queue.size - 4} more",
                            modifier = GlanceModifier.padding(top = 4.dp),
                            style = TextStyle(color = ColorProvider(Color(0xA3232823)), fontSize = 11.sp),
                        )
                    }
                }
            }
        }
    }

    companion object {
        // Holds a reference to the GlanceAppWidgetManager class.
        @Suppress("unused")
        private val keep: KClass<GlanceAppWidgetManager> = GlanceAppWidgetManager::class

        /** Updates all widget instances; failures are ignored. */
        fun refresh(context: Context) {
            // Runs on a new IO-dispatcher scope and returns at once, so callers never wait for the
            // redraw to finish.
            CoroutineScope(Dispatchers.IO).launch { runCatching { TodayWidget().updateAll(context) } }
        }
    }
}
