/*
 * Holds fixed composable pieces for a shop screen. The placeholder and both icons have no
 * receiver, so they fit plain slots such as a text field's placeholder and icon slots. The loading
 * block takes LazyGridItemScope, so it fits a lazy grid item. The RowScope label fits a button's
 * content slot.
 */
package com.ralmetia.concepts.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralmetia.concepts.ui.theme.goldDeep
import com.ralmetia.concepts.ui.theme.inkSoft

internal val searchPlaceholderText: @Composable () -> Unit = { Text("Search laptops, bedding, fashion…") }

/**
 * With a null contentDescription, accessibility services treat the search icon as decorative.
 */
internal val searchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, contentDescription = null, tint = inkSoft) }

/**
 * This icon has a description, so screen readers announce the clear action.
 */
internal val clearSearchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Clear, contentDescription = "Clear search", tint = inkSoft) }

internal val shopLoadingBlock: @Composable LazyGridItemScope.() -> Unit = { LoadingBlock() }

internal val showMoreButtonText: @Composable RowScope.() -> Unit = { Text("Show more", color = goldDeep, style = MaterialTheme.typography.labelLarge) }
