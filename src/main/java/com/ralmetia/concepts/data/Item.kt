/*
 * Immutable record of one sale item: naira price, VAT, market price, batch, sale state and
 * optional open and close times.
 */
package com.ralmetia.concepts.data

data class Item(
    val id: String,
    val slug: String,
    val name: String,
    val tagline: String,
    val category: String,
    val priceNgn: Long,
    val vatNgn: Long,
    val marketPriceNgn: Long,
    val image: String?,
    val batchName: String,
    val saleState: String,
    val opensAt: String?,
    val closesAt: String?,
)
