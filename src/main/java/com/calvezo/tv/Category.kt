/*
 * Value type for a category: id, slug, display name and an integer sort.
 */
package com.calvezo.tv

data class Category(
    val id: String,
    val slug: String,
    val name: String,
    val sort: Int,
)
