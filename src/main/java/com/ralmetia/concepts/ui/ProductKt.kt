package com.ralmetia.concepts.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralmetia.concepts.ui.theme.ink

/**
 * No receiver, so it fits a navigation-icon slot; the AutoMirrored arrow flips in right-to-left
 * layouts, and the description labels it for screen readers.
 */
internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = ink) }

internal val productLoadingBlock: @Composable LazyItemScope.() -> Unit = { LoadingBlock() }

/**
 * The heading is padded horizontally by pagePad here, and TopStart pins it to the start edge.
 */
internal val moreInBatchSection: @Composable LazyItemScope.() -> Unit = { Box(Modifier.padding(horizontal = pagePad), contentAlignment = Alignment.TopStart) {
                SectionHeading("More in this batch")
            } }

internal val batchWorksButtonText: @Composable RowScope.() -> Unit = { Text("How Harbor Lane batches work", color = ink) }
