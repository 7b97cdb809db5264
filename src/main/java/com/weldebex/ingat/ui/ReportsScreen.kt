package com.weldebex.ingat.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.Reports
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.MonthlyReportDTO
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

/** "March 2025": the month picker's and the report's month. */
val monthFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM yyyy")

/** [part] as a whole percentage of [whole]; 0% when [whole] is 0. */
fun percent(part: Int, whole: Int): String =
    "${if (whole == 0) 0 else Math.round(part * 100.0 / whole)}%"

/**
 * The monthly report: a month picker, the month's totals beside last month's, the weeks, and the
 * PDF exports. The report reloads when the month changes and after each sync.
 */
@Composable
fun ReportsScreen(store: Store, phase: SyncPhase, onSync: () -> Unit, onBack: () -> Unit) {
    val month = remember { mutableStateOf(YearMonth.now()) }
    val report = remember { mutableStateOf<MonthlyReportDTO?>(null) }
    val previous = remember { mutableStateOf<MonthlyReportDTO?>(null) }
    var problem by remember { mutableStateOf<String?>(null) }
    var picking by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val syncing = phase is SyncPhase.Syncing
    LaunchedEffect(month.value, syncing) {
        if (syncing) return@LaunchedEffect
        try {
            report.value = store.api!!.monthlyReport(month.value.toString())
            previous.value = runCatching { store.api!!.monthlyReport(month.value.minusMonths(1).toString()) }.getOrNull()
            problem = null
        } catch (e: Exception) { problem = Store.describe(e) }
    }
    // Each export fetches its PDF once the picker has returned a document, and writes it there.
    fun save(uri: Uri?, fetch: suspend () -> ResponseBody) {
        if (uri != null) scope.launch {
            try { writePdf(context, uri, fetch()) } catch (e: Exception) { problem = Store.describe(e) }
        }
    }
    val saveMonth = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        save(uri) { fetchMonthlyPdf(store, month) }
    }
    val saveMessages = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        save(uri) { fetchMessagesPdf(store) }
    }
    Column(Modifier.fillMaxSize()) {
        EditorBar("Reports", onBack, action = "Refresh", actionEnabled = !syncing, onAction = onSync)
        LazyColumn(Modifier.weight(1f)) {
            item {
                Box(Modifier.padding(horizontal = 8.dp)) {
                    TextButton({ picking = true }) { MonthButtonLabel(month) }
                    DropdownMenu(picking, { picking = false }) {
                        // The current month and the eleven before it.
                        for (i in 0..11) {
                            val m = YearMonth.now().minusMonths(i.toLong())
                            DropdownMenuItem({ MonthOption(m, month) }, {
                                if (m != month.value) { report.value = null; previous.value = null }
                                month.value = m; picking = false
                            })
                        }
                    }
                }
            }
            item { Problem(problem) }
            val r = report.value
            if (r == null) {
                if (problem == null) item { Text(tr("Loading…"), Modifier.padding(16.dp), color = Pastel.mut) }
            } else {
                item { ReportRow(r, previous) }
                item { WeekByWeekCard(r) }
            }
            item { ExportItemContent(saveMonth, month, saveMessages)(this) }
        }
    }
}

private suspend fun writePdf(context: Context, uri: Uri, body: ResponseBody) = withContext(Dispatchers.IO) {
    body.use { b -> context.contentResolver.openOutputStream(uri)!!.use { b.byteStream().copyTo(it) } }
}

/**
 * One total in a glass tile: [label], the [value] in [color], last month's figure beside it when
 * known, and an optional [sub] line. A [warn] tile turns yellow while its value is above zero.
 */
@Composable
fun Tile(
    label: String, value: Int, previous: Int?, color: Color, modifier: Modifier,
    warn: Boolean = false, sub: String? = null,
) {
    // A tile reads as one piece: its label, figures and note together.
    Column(modifier.glass(18, if (warn && value > 0) GlassTint.YELLOW else GlassTint.BLUE)
        .semantics(mergeDescendants = true) {}.padding(12.dp)) {
        Text(tr(label).uppercase(), color = Pastel.mut, fontSize = 11.sp, letterSpacing = 1.sp, maxLines = 1)
        Row(verticalAlignment = Alignment.Bottom) {
            Text("$value", color = color, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            if (previous != null) Text("  ${tr("Last month")} $previous", color = Pastel.faint, fontSize = 11.sp,
                modifier = Modifier.padding(bottom = 5.dp))
        }
        if (sub != null) Text(sub, color = Pastel.mut, fontSize = 11.sp)
    }
}

/**
 * The month's weeks (days 1-7, 8-14, … from [Reports.weeks]), one bar each: confirmed, no reply,
 * not delivered and still waiting, scaled to the busiest week's sent count.
 */
@Composable
fun WeeklyChart(r: MonthlyReportDTO) {
    val weeks = Reports.weeks(r.days)
    val most = weeks.maxOf { it.sent }.coerceAtLeast(1)
    weeks.forEach { w ->
        Column(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${tr("Week")} ${w.index}", color = Pastel.ink, fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold, modifier = Modifier.width(72.dp))
                Text("${w.sent} ${tr("sent")} · ${w.confirmed} ${tr("confirmed")} · ${w.missed} ${tr("no reply")}",
                    color = Pastel.mut, fontSize = 12.sp)
            }
            Row(Modifier.fillMaxWidth().padding(top = 4.dp).height(8.dp)
                .background(Pastel.glassEdge, CircleShape)) {
                listOf(w.confirmed to Pastel.limeDeep, w.missed to Pastel.yellowDeep,
                    w.undelivered to Pastel.violet, w.waiting to Pastel.blueDeep).forEach { (n, c) ->
                    if (n > 0) Box(Modifier.weight(n.toFloat() / most).fillMaxSize().background(c, CircleShape))
                }
                // The rest of the row stays empty, so a quiet week draws a short bar.
                if (w.sent < most) Box(Modifier.weight((most - w.sent).toFloat() / most))
            }
        }
    }
}
