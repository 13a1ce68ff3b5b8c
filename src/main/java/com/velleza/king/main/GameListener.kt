/*
 * Per-cell score, remaining-score, opacity and completion queries, a total-click label, a
 * game-finished flag and one mutating call.
 */
package com.velleza.king.main

interface GameListener {
    fun getScore(index: Int): Int
    fun getScoreLeft(index: Int): String
    fun getTotalClicks(): String
    fun getAlpha(index: Int): Float
    fun getAlphaInversed(index: Int): Float
    fun isCellFinished(index: Int): Boolean
    fun isGameFinished(): Boolean
    fun increaseScore(index: Int)
}
