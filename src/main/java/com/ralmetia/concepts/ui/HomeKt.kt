/*
 * Holds the fixed pieces of a home screen as reusable composable lambdas. Most take LazyItemScope,
 * so a lazy list can pass each one straight to an item call. The last one takes RowScope and fits
 * a button's content slot. Colours come from the shared theme values, so a palette change there
 * restyles every piece.
 */
package com.ralmetia.concepts.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.ralmetia.concepts.ui.theme.cream
import com.ralmetia.concepts.ui.theme.ink
import com.ralmetia.concepts.ui.theme.inkSoft

/**
 * Stacks BrandMark and two texts with 12dp gaps between them. The headline uses displaySmall in
 * ink, and the supporting line uses bodyLarge in the softer inkSoft.
 */
internal val homeIntroColumn: @Composable LazyItemScope.() -> Unit = { Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { BrandMark("Lagos · Guangzhou")
            Text(
                "Buy at the price resellers pay.",
                color = ink,
                style = MaterialTheme.typography.displaySmall,
            )
            Text(
                "Brand-new goods bought in batches from verified foreign trade stock, priced from landed cost.",
                color = inkSoft,
                style = MaterialTheme.typography.bodyLarge,
            ) } }

internal val homeLoadingBlock: @Composable LazyItemScope.() -> Unit = { LoadingBlock() }

internal val howItWorksSection: @Composable LazyItemScope.() -> Unit = { HowItWorks() }

/**
 * The 7.5% rate is fixed text here. ProductScreen prints the same rate beside the computed VAT
 * amount, so a rate change means editing both strings.
 */
internal val pricesNoteText: @Composable LazyItemScope.() -> Unit = { Text(
        "Prices already include 7.5% VAT. Pre-orders close when the batch window ends.",
        color = inkSoft,
        style = MaterialTheme.typography.labelMedium,
    ) }

/**
 * The modifier order matters. clip comes before background, so the cream fill takes the 16dp
 * rounded corners. padding comes after background, so the 16dp inset falls inside the filled card
 * and not around it.
 */
internal val brandCardColumn: @Composable LazyItemScope.() -> Unit = { Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(cream)
                .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) { Text("Harbor Lane Goods", style = MaterialTheme.typography.titleMedium)
            Text(
                "Business name BN 1234567 · Lagos, Nigeria",
                color = inkSoft,
                style = MaterialTheme.typography.bodyMedium,
            ) } }

/**
 * The RowScope receiver lets this lambda go straight into a button's content slot, with labelLarge
 * matching the other button labels.
 */
internal val seeThisItemText: @Composable RowScope.() -> Unit = { Text("See this item", style = MaterialTheme.typography.labelLarge) }
