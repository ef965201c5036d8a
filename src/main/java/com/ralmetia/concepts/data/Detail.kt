package com.ralmetia.concepts.data

/** Product detail, with its payment terms (deposit %, installment counts) and related items. */
data class Detail(
    val item: Item,
    val description: String,
    val origin: String,
    val specs: List<Spec>,
    val images: List<String>,
    val batchName: String,
    val opensAt: String?,
    val closesAt: String?,
    val depositPercent: Int,
    val installmentOptions: List<Int>,
    val related: List<Item>,
)

/**
 * When built by specs(), label and value are empty strings rather than null if absent.
 */
data class Spec(val label: String, val value: String)
