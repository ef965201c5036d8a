/*
 * Groups an account's email and full name with its list of order cards.
 */
package com.ralmetia.concepts.data

data class Me(
    val email: String,
    val fullName: String,
    val orders: List<OrderCard>,
)
