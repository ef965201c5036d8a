package com.ralmetia.concepts.data

/** A catalogue category: the slug the API knows it by and the name the chips show. */
data class Category(val slug: String, val name: String)
