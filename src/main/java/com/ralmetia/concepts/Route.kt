/*
 * Navigation destinations held on the back stack; Product carries its slug.
 */
package com.ralmetia.concepts

/** The app's navigation destinations. */
sealed interface Route {
    data object Home : Route
    data object Shop : Route
    data class Product(val slug: String) : Route
    data object Account : Route
}
