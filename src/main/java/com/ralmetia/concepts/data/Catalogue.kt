/*
 * One catalogue response: its counts, a page of items and the categories.
 */
package com.ralmetia.concepts.data

data class Catalogue(
    val total: Int,
    val open: Int,
    val all: Int,
    val items: List<Item>,
    val categories: List<Category>,
)
