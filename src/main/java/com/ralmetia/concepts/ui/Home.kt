/*
 * Shows a browse screen that loads a catalogue of open items on first display and again on each
 * retry, keeping the result or the error message in remembered state. Which rows the lazy list
 * shows depends on those two values: an error row, a loading block, or the loaded content. Loaded
 * data feeds a featured hero, two stat cards, the batch explainer and a two-column grid of item
 * cards, and taps leave through onOpen and onSeeAll. The smaller composables below only draw what
 * they are given; the screen holds the loading state.
 */
package com.ralmetia.concepts.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralmetia.concepts.data.Api
import com.ralmetia.concepts.data.Catalogue
import com.ralmetia.concepts.data.Item
import com.ralmetia.concepts.ui.theme.cream
import com.ralmetia.concepts.ui.theme.gold
import com.ralmetia.concepts.ui.theme.ink
import com.ralmetia.concepts.ui.theme.inkSoft
import com.ralmetia.concepts.ui.theme.line
import com.ralmetia.concepts.ui.theme.milk
import com.ralmetia.concepts.ui.theme.paper
import com.ralmetia.concepts.ui.theme.sage

/** Browse: a trust hero, the open catalogue as cards, and a one-screen explainer. */
@Composable
fun HomeScreen(onOpen: (Item) -> Unit, onSeeAll: () -> Unit) {
    // Null until a load succeeds; the effect never resets it, so it and failed together pick the
    // visible rows.
    var catalogue by remember { mutableStateOf<Catalogue?>(null) }
    var failed by remember { mutableStateOf<String?>(null) }
    // Used only as the effect key, so incrementing it cancels any running load and starts a new
    // one.
    var reload by remember { mutableIntStateOf(0) }

    // Reloads whenever the retry counter changes
    LaunchedEffect(reload) {
        // Clearing the error first returns the screen to the loading state (both values null)
        // while the new request runs.
        failed = null
        try {
            // Requests up to 12 open items; the result also carries the counts shown in the stats
            // row.
            catalogue = Api.catalogue(status = "open", limit = 12)
        } catch (e: Exception) {
            // An exception without a message falls back to a fixed sentence, so the error row
            // always has text.
            failed = e.message ?: "We could not reach Orchardly."
        }
    }

    // A local val is needed because a delegated var cannot be smart cast to non-null inside the
    // list builder.
    val data = catalogue
    LazyColumn(contentPadding = PaddingValues(pagePad), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item(content = homeIntroColumn)
        // Retry bumps the effect key, which clears this error and shows the loading block again.
        if (failed != null) item { ErrorNote(failed!!, onRetry = { reload++ }) }
        // Shown only before any result or error exists, which includes the time a retry is
        // running.
        if (data == null && failed == null) item(content = homeLoadingBlock)
        if (data != null) {
            // The first item becomes the hero and still appears in the grid below, since items is
            // not trimmed. An empty list just skips the hero.
            data.items.firstOrNull()?.let { featured ->
                item { Hero(featured, onOpen = { onOpen(featured) }) }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(cardGap)) {
                    Stat("Open now", "${data.open}", Modifier.weight(1f))
                    // The open count is shown as a plain string, while the total goes through
                    // NumberFmt.group.
                    Stat("In the catalogue", NumberFmt.group(data.all), Modifier.weight(1f))
                }
            }
            item { HowItWorks() }
            item {
                SectionHeading("Open now", "See all", onSeeAll)
            }
            // Pairs items into rows: five items give [a, b], [c, d], [e], so only the last row can
            // hold one card.
            items(data.items.chunked(2)) { pair ->
                Row(horizontalArrangement = Arrangement.spacedBy(cardGap)) {
                    pair.forEach { ItemCard(it, onOpen = onOpen, modifier = Modifier.weight(1f)) }
                    // The spacer takes the other half, so a lone card keeps half width instead of
                    // stretching across the row.
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            item { Spacer(Modifier.height(8.dp)) }
            item(content = brandCardColumn)
            item(content = pricesNoteText)
        }
    }
}

@Composable
private fun Hero(item: Item, onOpen: () -> Unit) {
    // Both the whole card and the button call onOpen, so a tap anywhere on the hero opens the
    // item.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = ink),
    ) {
        Column {
            // The image height follows the card width, capped at 420dp.
            RemoteImage(item.image, modifier = Modifier.fillMaxWidth(), maxHeight = 420.dp)
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Pill("Live now", cream, ink)
                Text(item.name, color = milk, style = MaterialTheme.typography.headlineSmall)
                Text(naira(item.priceNgn), color = milk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(item.tagline, color = milk.copy(alpha = .72f), style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(2.dp))
                Button(
                    onClick = onOpen,
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = ink),
                ) { Text("Reserve with a deposit") }
            }
        }
    }
}

/**
 * The caller passes the weight modifier, which is how the two stats split the row evenly.
 */
@Composable
private fun Stat(label: String, value: String, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(value, color = ink, style = MaterialTheme.typography.headlineSmall)
            Text(label, color = inkSoft, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * Fixed content with no data, internal so other screens in the module can reuse it.
 */
@Composable
internal fun HowItWorks() {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(paper).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("How a batch works", style = MaterialTheme.typography.titleLarge)
        Step("1", "Reserve the item with a deposit before the window closes.")
        Step("2", "We buy from the verified supplier and ship with the batch.")
        Step("3", "Pay the balance in instalments up to delivery.")
    }
}

@Composable
private fun Step(number: String, text: String) {
    // Top alignment keeps the number badge level with the first line when the step text wraps.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Fully rounded corners and small padding turn the number into a pill-shaped badge.
        Box(
            Modifier.clip(RoundedCornerShape(50)).background(cream).padding(horizontal = 9.dp, vertical = 3.dp),
        ) { Text(number, color = sage, style = MaterialTheme.typography.labelMedium) }
        Text(text, color = inkSoft, style = MaterialTheme.typography.bodyMedium)
    }
}
