/*
 * Immutable status record that holds a TrafficSource and five Boolean flags, including allowed.
 */
package com.velleza.king.utils

data class StatusInfo(
    val launchInAppEvents: Boolean,
    val source: TrafficSource,
    val allowed: Boolean,
    val wasReg: Boolean,
    val wasDep: Boolean,
    val finishedInAppEvents: Boolean
)
