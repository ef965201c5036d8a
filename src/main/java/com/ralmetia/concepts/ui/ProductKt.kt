/*
 * Loads one product by slug and shows it as a scrolling page. ProductScreen keeps three pieces of
 * state keyed to the slug: the loaded detail, an error message, and a retry counter. A
 * LaunchedEffect fills them by calling Api.product. The LazyColumn is rebuilt from that state: the
 * header row always, an error note when loading failed, a loading block while neither a result nor
 * an error exists, and the detail sections once data arrives. Buttons open web pages built by
 * Api.web through the platform URI handler. The private Gallery pages through the product images
 * with position dots.
 */
package com.ralmetia.concepts.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.ralmetia.concepts.data.Api
import com.ralmetia.concepts.data.Detail
import com.ralmetia.concepts.data.Item
import com.ralmetia.concepts.ui.theme.cream
import com.ralmetia.concepts.ui.theme.goldDeep
import com.ralmetia.concepts.ui.theme.ink
import com.ralmetia.concepts.ui.theme.inkSoft
import com.ralmetia.concepts.ui.theme.line
import com.ralmetia.concepts.ui.theme.paper

/**
 * Has no receiver, so it fits slots typed as a plain composable lambda, such as an icon or
 * navigation slot. It uses the filled arrow, while the screen header below uses the outlined one.
 */
internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = ink) }

internal val productLoadingBlock: @Composable LazyItemScope.() -> Unit = { LoadingBlock() }

/**
 * The Box applies the page's horizontal inset to the heading and aligns it top-start.
 */
internal val moreInBatchSection: @Composable LazyItemScope.() -> Unit = { Box(Modifier.padding(horizontal = pagePad), contentAlignment = Alignment.TopStart) {
                SectionHeading("More in this batch")
            } }

/**
 * A RowScope label in ink for an outlined or text button's content slot.
 */
internal val batchWorksButtonText: @Composable RowScope.() -> Unit = { Text("How Harbor Lane batches work", color = ink) }

@Composable
fun ProductScreen(slug: String, onBack: () -> Unit, onOpen: (Item) -> Unit) {
    // Keying remember on slug rebuilds all three states when the slug changes, so an earlier
    // product's detail or error never shows under a new slug.
    val detail = remember(slug) { mutableStateOf<Detail?>(null) }
    val failed = remember(slug) { mutableStateOf<String?>(null) }

    // This counter is a LaunchedEffect key, so each increment restarts the load.
    val retry = remember(slug) { mutableIntStateOf(0) }

    // The handler is read here during composition, because the onClick lambdas that use it are not
    // composable and cannot read composition locals.
    val uriHandler = LocalUriHandler.current

    // A change to either key cancels any load in flight and starts a new one.
    LaunchedEffect(slug, retry.intValue) {
        // The old error is cleared before loading, so a retry swaps the error note back to the
        // loading block while detail is still null.
        failed.value = null
        // Any exception becomes the error message, with the fixed sentence used when the exception
        // has no message. On success only detail is set, and failed stays null.
        try { detail.value = Api.product(slug) } catch (e: Exception) { failed.value = e.message ?: "We could not load this item." }
    }


    // The 28dp bottom padding keeps the last button clear of the screen edge.
    LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp), contentPadding = PaddingValues(bottom = 28.dp)) {
        item {
            // The start padding is 6dp, not pagePad, so the IconButton's own touch area sits near
            // the edge.
            Row(Modifier.fillMaxWidth().padding(start = 6.dp, end = pagePad, top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Back", tint = ink)
                }
                Text("ACMEWARE", style = MaterialTheme.typography.labelSmall, color = goldDeep)
            }
        }

        // This item exists only while failed holds a message. Tapping retry in ErrorNote raises
        // the counter and relaunches the effect.
        failed.value?.let { message ->
            item {
                Box(Modifier.padding(horizontal = pagePad)) {
                    ErrorNote(message) { retry.intValue = retry.intValue + 1 }
                }
            }
        }


        // Shown only before the first result or error. Once either state is set, this item leaves
        // the list.
        if (detail.value == null && failed.value == null) item { LoadingBlock() }

        // Every item from here on is added only after detail has loaded.
        detail.value?.let { d ->

            item { Gallery(d.images.ifEmpty { listOfNotNull(d.item.image) }) }

            item {
                Column(Modifier.padding(horizontal = pagePad), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        SalePill(d.item)
                        Pill(d.item.category, cream, goldDeep)
                    }
                    Text(d.item.name, style = MaterialTheme.typography.headlineMedium, color = ink)
                    Text(naira(d.item.priceNgn), style = MaterialTheme.typography.displaySmall, color = ink)
                    // The VAT line appears only for a positive amount, so zero-VAT items show no
                    // line.
                    if (d.item.vatNgn > 0) {
                        Text("Includes ${naira(d.item.vatNgn)} VAT (7.5%)", style = MaterialTheme.typography.labelMedium, color = inkSoft)
                    }
                    // Shown struck through only when the market price is higher. For example, a
                    // price of 50,000 against a market price of 65,000 shows the line, while equal
                    // prices hide it.
                    if (d.item.marketPriceNgn > d.item.priceNgn) {
                        Text("Typical market price ${naira(d.item.marketPriceNgn)}", style = MaterialTheme.typography.bodyMedium, color = inkSoft, textDecoration = TextDecoration.LineThrough)
                    }
                }
            }

            item {
                Column(Modifier.padding(horizontal = pagePad), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Opens the product's web page for the same slug. The label switches on
                    // whether saleState equals "open".
                    Button(
                        onClick = { uriHandler.openUri(Api.web("/product/$slug")) },
                        modifier = Modifier.fillMaxWidth().height(54.dp),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(containerColor = ink, contentColor = cream)
                    ) { Text(if (d.item.saleState == "open") "Reserve on acmeware.example" else "Open on acmeware.example", style = MaterialTheme.typography.labelLarge) }
                    Text("Checkout, payment and delivery details are handled on the secure website.", color = inkSoft, style = MaterialTheme.typography.labelMedium)
                }
            }

            // A rounded cream card, using the same clip-then-background order as the other cards
            // so the fill keeps its corners.
            item {
                Column(
                    Modifier.padding(horizontal = pagePad).fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp)).background(cream)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text("Payment plan", style = MaterialTheme.typography.titleMedium, color = ink)
                    // joinToString turns an empty option list into a blank string, and ifBlank
                    // then puts in "instalments". For example, 30 with ["3 months", "6 months"]
                    // gives "Reserve with 30% now, then pay the rest in 3 months, 6 months."
                    Text(
                        "Reserve with ${d.depositPercent}% now, then pay the rest in ${d.installmentOptions.joinToString(", ").ifBlank { "instalments" }}.",
                        style = MaterialTheme.typography.bodyMedium, color = inkSoft
                    )
                    if (d.batchName.isNotBlank()) Text("Batch · ${d.batchName}", style = MaterialTheme.typography.labelMedium, color = goldDeep)
                    // dateLabel can return null. If both labels are null the line is left out. If
                    // only one exists, only that part shows. Two labels are joined with " · ".
                    val opens = dateLabel(d.opensAt); val closes = dateLabel(d.closesAt)
                    if (opens != null || closes != null) {
                        Text(listOfNotNull(opens?.let { "Opens $it" }, closes?.let { "Closes $it" }).joinToString(" · "), style = MaterialTheme.typography.labelMedium, color = inkSoft)
                    }
                }
            }

            item {
                Column(Modifier.padding(horizontal = pagePad), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("About this item", style = MaterialTheme.typography.titleLarge)
                    Text(d.description, style = MaterialTheme.typography.bodyLarge, color = inkSoft)
                    if (d.origin.isNotBlank()) Text("Origin · ${d.origin}", style = MaterialTheme.typography.labelMedium, color = goldDeep)
                }
            }

            // The specs card is added only when specs exist. A divider goes before each row except
            // the first, because the check is i > 0.
            if (d.specs.isNotEmpty()) {
                item {
                    Column(
                        Modifier.padding(horizontal = pagePad).fillMaxWidth()
                            .clip(RoundedCornerShape(18.dp)).background(paper)
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                    ) {
                        d.specs.forEachIndexed { i, s ->
                            if (i > 0) HorizontalDivider(color = line)
                            // SpaceBetween pins the label left and the value right. Top alignment
                            // keeps a wrapped value level with its label's first line.
                            Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                                Text(s.label, style = MaterialTheme.typography.bodyMedium, color = inkSoft)
                                Text(s.value, style = MaterialTheme.typography.bodyMedium, color = ink, fontWeight = FontWeight.Medium)
                            }
                        }
                    }
                }
            }

            // The related section adds two items: a heading, then a nested LazyRow of fixed 200dp
            // cards spaced by cardGap. Each card passes onOpen along.
            if (d.related.isNotEmpty()) {
                item {
                    Column(Modifier.padding(horizontal = pagePad)) {
                        Text("More from this station", style = MaterialTheme.typography.titleMedium, color = ink)
                        Text("Other reserve-first pieces from this station.", style = MaterialTheme.typography.bodyMedium, color = inkSoft)
                    }
                }
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = pagePad),
                        horizontalArrangement = Arrangement.spacedBy(cardGap)
                    ) {
                        items(d.related) { relatedItem -> ItemCard(relatedItem, onOpen, Modifier.width(200.dp)) }
                    }
                }
            }

            // This button is always present once detail has loaded, and it opens the web page that
            // explains the flow.
            item {
                OutlinedButton(
                    onClick = { uriHandler.openUri(Api.web("/how-it-works")) },
                    modifier = Modifier.padding(horizontal = pagePad).fillMaxWidth(),
                    shape = RoundedCornerShape(50)
                ) { Text("How the reserve-first flow works", style = MaterialTheme.typography.labelLarge) }
            }
        }
    }
}

/** Swipeable product image gallery with position dots. */
@Composable
private fun Gallery(images: List<String>) {
    // An empty list is replaced by a one-element list, so the pager always has at least one page
    // and the dot row stays hidden.
    val urls = remember(images) { if (images.isEmpty()) listOf("") else images }
    // pageCount is a lambda reading urls, so the pager follows the remembered list for the current
    // images.
    val pager = rememberPagerState(pageCount = { urls.size })
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        HorizontalPager(state = pager) { page ->
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                RemoteImage(
                    urls[page],
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(0.dp)) // Full bleed
                )
            }
        }
        // Dots are drawn only for two or more pages. Reading currentPage redraws them on each
        // swipe, with the active dot drawn 8dp in goldDeep and the others 6dp in line.
        if (urls.size > 1) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                urls.indices.forEach { dot ->
                    val active = pager.currentPage == dot
                    Box(
                        Modifier.padding(horizontal = 3.dp).size(if (active) 8.dp else 6.dp)
                            .clip(CircleShape).background(if (active) goldDeep else line)
                    )
                }
            }
        } else Spacer(Modifier.height(0.dp))
    }
}
