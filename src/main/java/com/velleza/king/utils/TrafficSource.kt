/*
 * Lists the three traffic sources that DataToGenerate and StatusInfo can carry.
 */
package com.velleza.king.utils

enum class TrafficSource {
    FACEBOOK, UNITY, GOOGLE
}
