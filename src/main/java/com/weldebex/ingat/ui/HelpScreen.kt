/*
 * Builds one scrollable help page from the static entries in Help, the user's own submitted
 * questions fetched through store.api, and a mail intent. Local Compose state holds the search
 * text, the set of expanded question strings, the draft question, the fetched question list and
 * one status note that the send, delete and mail actions all write to. The question list loads
 * once on first composition and is fetched again after a successful send, while a delete only
 * trims the local copy. Errors from these actions become text in that note via Store.describe.
 */
package com.weldebex.ingat.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.SupportDTO
import com.weldebex.ingat.net.TextBody
import kotlinx.coroutines.launch

/** Searchable FAQ, a question box to the Ingat team, and an e-mail route. */
@Composable
fun HelpScreen(store: Store, onBack: () -> Unit) {
    val context = LocalContext.current
    var search by remember { mutableStateOf("") }
    // Expanded rows are keyed by question text, so two entries with the same question would open
    // and close together.
    var open by remember { mutableStateOf(setOf<String>()) }
    var question by remember { mutableStateOf("") }
    var mine by remember { mutableStateOf<List<SupportDTO>>(emptyList()) }
    var note by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        // Any failure, or a null api, falls back to an empty list, so the screen shows no
        // questions rather than an error.
        mine = runCatching { store.api?.myQuestions() }.getOrNull() ?: emptyList()
    }

    // ACTION_SENDTO with a mailto URI is handled only by mail apps, and the subject is
    // percent-encoded so that spaces and symbols survive in the query.
    fun sendMail(subject: String) {
        try {
            context.startActivity(
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@support.example?subject=${Uri.encode(subject)}"))
            )
        } catch (e: ActivityNotFoundException) {
            // startActivity throws when no app handles the intent, and the reason is shown in the
            // note rather than crashing the screen.
            note = Store.describe(e)
        }
    }

    // Matching is case-insensitive against both the question and the answer, and a blank search
    // keeps every entry.
    val filtered = Help.faqs.filter {
        search.isBlank() || it.question.contains(search, true) || it.answer.contains(search, true)
    }

    Column {
        EditorBar("Help", onBack)

        GlassTextField(
            search,
            { search = it },
            Modifier.fillMaxWidth().padding(16.dp, 0.dp),
            placeholder = { Text("Search help") },
            singleLine = true,
        )

        LazyColumn {
            // While a search is active, all matches go into one section, which may be empty and
            // then shows the no-match hint.
            val sections = if (search.isNotBlank()) {
                listOf("How Ingat works" to filtered)
            } else {
                // Popular entries follow the order of Help.mostAsked, and any name with no
                // matching entry is dropped.
                val popular = Help.mostAsked.mapNotNull { q -> Help.faqs.firstOrNull { it.question == q } }
                // Entries already listed under Most asked are left out of their own section so
                // that none appears twice, and sections left empty are removed.
                listOf("Most asked" to popular) +
                    Help.sectionOrder.map { s ->
                        s to Help.faqs.filter { it.section == s && it.question !in Help.mostAsked }
                    }.filter { it.second.isNotEmpty() }
            }
            for ((title, list) in sections) {
                item {
                    GlassCard(title) {
                        if (list.isEmpty()) {
                            Text("Nothing matches “$search”. Ask us below.", color = Pastel.mut)
                        }
                        list.forEachIndexed { i, qa ->
                            Column(
                                Modifier.fillMaxWidth()
                                    .clickable {
                                        // A tap toggles membership in the open set. For example,
                                        // with open = {A}, tapping A gives {} and tapping B gives
                                        // {A, B}.
                                        open = if (qa.question in open) open - qa.question
                                        else open + qa.question
                                    }
                                    .padding(vertical = 8.dp),
                            ) {
                                Row(verticalAlignment = Alignment.Top) {
                                    Text(qa.question.tr(), fontWeight = FontWeight.SemiBold, color = Pastel.ink,
                                        modifier = Modifier.weight(1f))
                                    // The sign comes from the same open set that decides whether
                                    // the answer is drawn below.
                                    Text(if (qa.question in open) "−" else "+", color = Pastel.mut)
                                }
                                if (qa.question in open) {
                                    Text(qa.answer.tr(), color = Pastel.mut, fontSize = 14.sp,
                                        modifier = Modifier.padding(top = 4.dp))
                                }
                            }
                            // Dividers go only between rows, so a list of three entries gets two
                            // dividers.
                            if (i < list.lastIndex) HorizontalDivider(color = Pastel.glassEdge)
                        }
                    }
                }
            }

            item {
                GlassCard(
                    "Ask Ingat",
                    "Your question goes to the Ingat team; the answer appears here, usually within a working day.",
                ) {
                    GlassTextField(
                        question,
                        { question = it },
                        Modifier.fillMaxWidth(),
                        placeholder = { Text("Your question") },
                    )
                    TextButton(
                        enabled = question.trim().length >= 2,
                        onClick = {
                            scope.launch {
                                try {
                                    // The draft is cleared and the list fetched again only after
                                    // ask returns. If it throws, the typed text stays in place.
                                    store.api?.ask(TextBody(question.trim()))
                                    question = ""
                                    note = "Sent. We will answer here."
                                    // A failed refetch leaves an empty list, while the success
                                    // note set just above still shows.
                                    mine = runCatching { store.api?.myQuestions() }.getOrNull() ?: emptyList()
                                } catch (e: Exception) {
                                    note = Store.describe(e)
                                }
                            }
                        },
                    ) { Text("Send") }
                    // The note is a single line, so each new outcome replaces the previous one.
                    note?.let { Text(it, color = Pastel.mut, fontSize = 12.sp) }
                    for (q in mine) {
                        HorizontalDivider(color = Pastel.glassEdge)
                        Row(verticalAlignment = Alignment.Top) {
                            Column(Modifier.weight(1f)) {
                                Text(q.text, color = Pastel.ink, modifier = Modifier.padding(top = 6.dp))
                                Text(
                                    q.reply?.let { "Ingat: $it" } ?: "Waiting for an answer…",
                                    color = if (q.reply != null) Pastel.limeDeep else Pastel.mut,
                                    fontSize = 13.sp,
                                )
                            }
                            IconButton(onClick = {
                                scope.launch {
                                    try {
                                        // The entry is removed from the local list only after the
                                        // delete call returns without throwing, so a failed delete
                                        // keeps it visible.
                                        store.api?.deleteQuestion(q.id)
                                        mine = mine.filter { it.id != q.id }
                                    } catch (e: Exception) {
                                        note = Store.describe(e)
                                    }
                                }
                            }) { Text("✕", color = Pastel.mut) }
                        }
                    }
                }
            }

            item {
                GlassCard("Other ways", "We answer within a working day.") {
                    // sendMail always gets this fixed subject, and any failure shows in the note
                    // inside the Ask card above.
                    TextButton(onClick = { sendMail("Ingat question") }) { Text("Email us") }
                }
            }
        }
    }
}
