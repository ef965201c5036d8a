/*
 * Shared Compose building blocks and text formatters for item screens. Item fields flow through
 * stateLabel and dateLabel into SalePill, which ItemCard overlays on a RemoteImage above the name,
 * price and VAT or tagline lines. ErrorNote, SectionHeading and LoadingBlock are standalone blocks
 * that only show a retry or action link when given a callback. The formatters are pure apart from
 * reading the current clock, and no mutable state is shared between these functions.
 */
package com.ralmetia.concepts.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ralmetia.concepts.data.Api
import com.ralmetia.concepts.data.Item
import com.ralmetia.concepts.ui.theme.cream
import com.ralmetia.concepts.ui.theme.goldDeep
import com.ralmetia.concepts.ui.theme.inkSoft
import com.ralmetia.concepts.ui.theme.line
import com.ralmetia.concepts.ui.theme.milk
import com.ralmetia.concepts.ui.theme.paper
import com.ralmetia.concepts.ui.theme.sage
import java.text.NumberFormat
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

val MilkBackground = milk
val cardGap: Dp = 12.dp
val pagePad: Dp = 20.dp

/**
 * Uses US grouping with no decimals, so 1250000 becomes "₦1,250,000"; the symbol is prefixed
 * directly, so a negative value gives "₦-500".
 */
fun naira(value: Long): String = "\u20A6" + NumberFormat.getIntegerInstance(Locale.US).format(value)

/**
 * Returns null for null, blank or unparseable input, including strings without a UTC offset, since
 * OffsetDateTime.parse requires one. The output is a UK-style day and short month, and the year is
 * added only when the parsed year differs from the current year.
 */
fun dateLabel(iso: String?): String? {
    if (iso.isNullOrBlank()) return null
    return try {
        val parsed = OffsetDateTime.parse(iso)
        val now = OffsetDateTime.now()
        val pattern = if (parsed.year == now.year) "d MMM" else "d MMM yyyy"
        parsed.format(DateTimeFormatter.ofPattern(pattern, Locale.UK))
    } catch (_: Exception) {
        null
    }
}

/**
 * Matches the exact lowercase strings "open" and "scheduled"; any other value, including an
 * unknown or differently cased state, reads "Closed". A scheduled item falls back to "Scheduled"
 * when opensAt is null or dateLabel cannot parse it.
 */
fun stateLabel(item: Item): String = when (item.saleState) {
    "open" -> "Open now"
    "scheduled" -> item.opensAt?.let { dateLabel(it)?.let { date -> "Opens $date" } } ?: "Scheduled"
    else -> "Closed"
}

@Composable
fun BrandMark(trailing: String? = null) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text("RALMETIA", color = goldDeep, style = MaterialTheme.typography.labelSmall)
        if (trailing != null) {
            Text(trailing, color = inkSoft, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
fun Pill(text: String, background: Color = cream, foreground: Color = goldDeep, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier
            .clip(RoundedCornerShape(50))
            .background(background)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        color = foreground,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
fun SalePill(item: Item, modifier: Modifier = Modifier) {
    // The branches mirror stateLabel's, so the pill colours always match its text; unknown states
    // get the muted closed colours.
    when (item.saleState) {
        "open" -> Pill(stateLabel(item), Color(0xFFE4EDE3), Color(0xFF3F5E43), modifier)
        "scheduled" -> Pill(stateLabel(item), cream, goldDeep, modifier)
        else -> Pill(stateLabel(item), Color(0xFFEDE8E0), inkSoft, modifier)
    }
}

@Composable
fun RemoteImage(path: String?, modifier: Modifier = Modifier, maxHeight: Dp = 560.dp) {
    // With the 1.05 ratio, a 420dp width gives a 400dp image, while a 700dp width gives about
    // 667dp and is capped to the default 560dp.
    BoxWithConstraints(
        modifier.background(Brush.verticalGradient(listOf(cream, Color(0xFFF7F1E6)))),
    ) {
        // Height follows the width, capped at maxHeight; an unbounded width uses maxHeight.
        val height = if (maxWidth.value.isFinite()) (maxWidth / 1.05f).coerceAtMost(maxHeight) else maxHeight
        // The image is decorative, with no content description, and is cropped to fill the
        // computed box. The success and error callbacks only log the resolved address, and the
        // error log includes the failure's throwable.
        AsyncImage(
            model = Api.absolute(path),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(height),
            contentScale = ContentScale.Crop,
            onSuccess = { Log.i("RalmeTia", "image ok: ${Api.absolute(path)}") },
            onError = { state -> Log.e("RalmeTia", "image failed: ${Api.absolute(path)}", state.result.throwable) },
        )
    }
}

@Composable
fun ItemCard(item: Item, onOpen: (Item) -> Unit, modifier: Modifier = Modifier) {
    // The whole card is the click target and hands back the same item it was built from.
    Card(
        modifier.fillMaxWidth().clickable { onOpen(item) },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column {
            Box {
                // Only the top corners are rounded so the image meets the card's 18dp shape; the
                // lower edge joins the text area.
                RemoteImage(item.image, Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp)))
                // SalePill is declared after the image in the Box, so it draws on top; the padding
                // is applied after alignment and insets it 10dp from the corner.
                SalePill(item, Modifier.align(Alignment.TopStart).padding(10.dp))
            }
            Column(Modifier.padding(12.dp)) {
                Text(item.category.uppercase(Locale.UK), color = goldDeep, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                Spacer(Modifier.height(4.dp))
                // minLines = 2 reserves two lines even for short names, so cards with one-line
                // names keep the same height as neighbouring cards.
                Text(item.name, style = MaterialTheme.typography.titleMedium, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(6.dp))
                Text(naira(item.priceNgn), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // A positive VAT amount takes this line's place; when VAT is zero or negative, the
                // tagline shows instead.
                Text(
                    if (item.vatNgn > 0) "incl. ${naira(item.vatNgn)} VAT" else item.tagline,
                    color = inkSoft,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
fun ErrorNote(message: String, onRetry: (() -> Unit)? = null) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(cream)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(message, style = MaterialTheme.typography.bodyMedium)
        if (onRetry != null) {
            // The retry link appears only when a callback is supplied, so a null onRetry yields a
            // message-only note.
            Text("Try again", Modifier.clickable(onClick = onRetry), color = sage, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
fun SectionHeading(title: String, action: String? = null, onAction: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        // The action link needs both a label and a callback; if either is null, only the title
        // shows.
        if (action != null && onAction != null) {
            Text(
                action,
                Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onAction).padding(6.dp),
                color = goldDeep,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
fun LoadingBlock() {
    // A fixed 180dp height keeps the layout from collapsing while content loads, and the spinner
    // is centred within it.
    Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = goldDeep, strokeWidth = 2.dp, modifier = Modifier.size(26.dp))
    }
}
