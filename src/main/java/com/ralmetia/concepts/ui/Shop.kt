/*
 * Shows a searchable, category-filtered catalogue grid that loads from Api.catalogue and passes a
 * tapped item to onOpen. Typing updates query at once, a debounced effect copies it into settled,
 * and the load effect reruns whenever settled, category or pageSize changes, replacing items,
 * categories and total. Every filter change resets pageSize to 24, while "Show more" raises it, so
 * each load fetches from offset 0 with a larger limit rather than appending. The header, chips,
 * count, error and spinner are full-width rows above the item cards.
 */
package com.ralmetia.concepts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.ralmetia.concepts.data.Api
import com.ralmetia.concepts.data.Category
import com.ralmetia.concepts.data.Item
import com.ralmetia.concepts.ui.theme.cream
import com.ralmetia.concepts.ui.theme.goldDeep
import com.ralmetia.concepts.ui.theme.ink
import com.ralmetia.concepts.ui.theme.inkSoft
import com.ralmetia.concepts.ui.theme.line
import com.ralmetia.concepts.ui.theme.paper
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

@Composable
fun ShopScreen(onOpen: (Item) -> Unit) {
    // query holds the live field text, while settled holds the term that loads actually use.
    var query by remember { mutableStateOf("") }
    var settled by remember { mutableStateOf("") }
    var category by remember { mutableStateOf<String?>(null) }
    var items by remember { mutableStateOf<List<Item>>(emptyList()) }
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    var total by remember { mutableIntStateOf(0) }
    // pageSize is the limit sent to the catalogue, starting at 24.
    var pageSize by remember { mutableIntStateOf(24) }
    // Starts true so the first frame shows the loading state before the first request begins.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Debounce typing before the search term is applied.
    LaunchedEffect(query) { delay(350); settled = query; pageSize = 24 }
    // A change to any key cancels the running block and starts a new one, so only the newest load
    // writes state.
    LaunchedEffect(settled, category, pageSize) {
        loading = true; error = null
        try {
            // The offset is always 0, so a page size of 48 fetches the first 48 items again rather
            // than the next 24.
            val page = Api.catalogue(settled, category, limit = pageSize, offset = 0)
            items = page.items; categories = page.categories; total = page.total
        } catch (e: Exception) {
            // A cancelled load was replaced by a newer one, which owns loading and error. The
            // request itself runs on, so it may end in any exception, not only a cancellation.
            ensureActive()
            // Falls back to a generic message when the exception carries none.
            error = e.message ?: "We could not load the catalogue."
        }
        // Runs after both success and failure, not after cancellation. A failed load keeps the
        // previous items, categories and total on screen below the error.
        loading = false
    }

    // A width of 700 dp or more gives three columns; for example, 600 dp gives two.
    val columns = if (LocalConfiguration.current.screenWidthDp >= 700) 3 else 2
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        contentPadding = PaddingValues(pagePad),
        verticalArrangement = Arrangement.spacedBy(cardGap),
        horizontalArrangement = Arrangement.spacedBy(cardGap),
    ) {
        // maxLineSpan makes the header fill a whole row whatever the column count.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                BrandMark(trailing = "Shop")
                Text("The catalogue", style = MaterialTheme.typography.headlineMedium)
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    singleLine = true,
                    placeholder = { Text("Search skirts, dresses, shirts…") },
                    leadingIcon = { Icon(Icons.Outlined.Search, null) },
                    trailingIcon = { if (query.isNotEmpty()) IconButton(onClick = { query = "" }) { Icon(Icons.Outlined.Close, "Clear") } },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = paper, unfocusedContainerColor = paper, focusedBorderColor = goldDeep, unfocusedBorderColor = line),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // The chip row stays hidden until a load returns at least one category, so a failed first
        // load never shows it.
        if (categories.isNotEmpty()) item(span = { GridItemSpan(maxLineSpan) }) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item { Chip("All", category == null) { category = null; pageSize = 24 } }
                items(categories.size) { index -> val name = categories[index].name
                    // Tapping the selected chip clears the filter, like "All". Selection compares
                    // names, so two categories sharing a name would both appear selected.
                    Chip(name, category == name) { category = if (category == name) null else name; pageSize = 24 }
                }
            }
        }
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(
                when { loading -> "Loading…"; error != null -> ""; else -> "${NumberFormat.getIntegerInstance(Locale.US).format(total)} items" },
                color = inkSoft, style = MaterialTheme.typography.labelMedium,
            )
        }
        // The !! is needed because error is a delegated property, which Kotlin cannot smart-cast
        // after the null check.
        if (error != null) item(span = { GridItemSpan(maxLineSpan) }) { ErrorNote(error!!) }
        // The spinner shows above the items already on screen from the previous load.
        if (loading) item(span = { GridItemSpan(maxLineSpan) }) { CircularProgressIndicator() }
        items(items) { item -> ItemCard(item, onOpen) }
        // Page size grows in steps of 24, capped at 60.
        if (!loading && items.size < total) item(span = { GridItemSpan(maxLineSpan) }) {
            // Starting from 24, taps give 48 and then 60, because 72 is coerced down to the cap.
            TextButton(onClick = { pageSize = (pageSize + 24).coerceAtMost(60) }) { Text("Show more") }
        }
    }
}

/**
 * Pill-shaped filter chip whose selected state inverts to an ink fill with a cream label.
 */
@Composable
private fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, shape = RoundedCornerShape(50),
        label = { Text(label, style = MaterialTheme.typography.labelMedium) },
        colors = FilterChipDefaults.filterChipColors(containerColor = paper, labelColor = ink, selectedContainerColor = ink, selectedLabelColor = cream))
}
