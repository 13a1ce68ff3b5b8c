/*
 * Bundles a key, sub values and a TrafficSource; sub2 and sub3 are optional.
 */
package com.velleza.king.utils

data class DataToGenerate(
    val key: String,
    val sub1: String,
    val sub2: String = "",
    val sub3: String = "",
    val source: TrafficSource
)
