/*
 * Immutable summary of one order: reference, item name and image, batch, total and paid naira
 * amounts, status, milestone.
 */
package com.ralmetia.concepts.data

data class OrderCard(
    val id: String,
    val reference: String,
    val name: String,
    val image: String?,
    val batchName: String,
    val totalNgn: Long,
    val paidNgn: Long,
    val status: String,
    val milestone: String,
)
