package com.ralmetia.concepts.data

import org.json.JSONArray
import org.json.JSONObject

// JSON extensions — each reads one response shape; missing keys fall back to the
// opt* defaults, and blank optional strings become null.

internal fun JSONObject.itemOf() = Item(
    id = optString("id"),
    slug = optString("slug"),
    name = optString("name"),
    tagline = optString("tagline"),
    category = optString("category"),
    priceNgn = optLong("price_ngn"),
    vatNgn = optLong("vat_ngn"),
    marketPriceNgn = optLong("market_price_ngn"),
    image = optString("image").takeIf(String::isNotBlank),
    batchName = optString("batch_name"),
    saleState = optString("sale_state", "open"),
    opensAt = optString("opens_at").takeIf(String::isNotBlank),
    closesAt = optString("closes_at").takeIf(String::isNotBlank),
)

/**
 * A null array gives an empty list. Entries that are not objects are skipped, so the result can be
 * shorter than length().
 */
internal fun JSONArray?.items(): List<Item> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it)?.itemOf() }

/**
 * Blank entries are dropped rather than kept as empty strings.
 */
internal fun JSONArray?.strings(): List<String> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optString(it).takeIf(String::isNotBlank) }

internal fun JSONArray?.categories(): List<Category> =
    if (this == null) emptyList()
    else (0 until length()).mapNotNull {
        val o = optJSONObject(it) ?: return@mapNotNull null
        val slug = o.optString("slug")
        // Entries without a slug are dropped. A missing name falls back to the slug.
        if (slug.isBlank()) null else Category(slug, o.optString("name", slug))
    }

/**
 * Unlike the other readers, nothing is skipped here. A non-numeric entry becomes 0, so positions
 * are preserved.
 */
internal fun JSONArray?.ints(): List<Int> =
    if (this == null) emptyList() else (0 until length()).map { optInt(it) }

internal fun JSONArray?.specs(): List<Spec> =
    if (this == null) emptyList()
    else (0 until length()).mapNotNull {
        val o = optJSONObject(it) ?: return@mapNotNull null
        // Kept even when label or value is missing; those read as empty strings.
        Spec(o.optString("label"), o.optString("value"))
    }

internal fun JSONArray?.orders(): List<OrderCard> =
    if (this == null) emptyList()
    else (0 until length()).mapNotNull {
        val o = optJSONObject(it) ?: return@mapNotNull null
        OrderCard(
            id = o.optString("id"),
            reference = o.optString("reference"),
            productName = o.optString("product_name"),
            productImage = o.optString("product_image").takeIf(String::isNotBlank),
            batchName = o.optString("batch_name"),
            totalNgn = o.optLong("total_ngn"),
            paidNgn = o.optLong("paid_ngn"),
            status = o.optString("status"),
            milestone = o.optString("milestone"),
        )
    }
