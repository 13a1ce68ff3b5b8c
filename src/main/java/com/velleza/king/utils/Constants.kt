/*
 * Holds fixed strings shared across the app: keys, the preferences file and entry names, a source
 * tag, link and s2s tags, and two organic sub values.
 */
package com.velleza.king.utils

object Constants {
    const val UNITY_KEY = "UNITY_KEY_PLACEHOLDER"
    const val FACEBOOK_KEY = "FACEBOOK_KEY_PLACEHOLDER"
    const val SERVER_KEY = "SERVER_KEY_PLACEHOLDER"

    const val PREFERENCES = "preferences"
    const val ID = "hash"
    const val USER = "user"
    const val EVENTS_DONE = "events_done"
    const val REGISTRATION_DONE = "registration_done"
    const val PURCHASE_DONE = "purchase_done"

    const val SOURCE = "source"

    const val LINK = "link"
    const val S2S = "s2s"

    const val UNITY_SUB = "organic_inapp"
    const val FACEBOOK_SUB = "organic_fb"
}
