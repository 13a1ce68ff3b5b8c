/*
 * Runs a tap-to-fill puzzle whose progress lives entirely in private SharedPreferences: one
 * "score<index>" counter per cell, a "totalScore" counter and a done flag. The activity binds
 * itself as the layout's listener, so every displayed value is read straight from preferences when
 * the binding evaluates. increaseScore is the only writer. It bumps a cell up to its target from
 * necessaryScore, plays a pulse animation on that cell's tagged view and then forces the binding
 * to re-read everything.
 */
package com.velleza.king.main

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.velleza.king.KingJoker
import com.velleza.king.R
import com.velleza.king.databinding.ActivityMainBinding
import java.util.Locale

class MainActivity : AppCompatActivity(), GameListener {

    companion object {
        const val PREFERENCES = "preferences"
        const val GAME_DONE = "game_done"
        /**
         * Target taps per cell, indexed by cell number. The targets sum to 3800, which is the
         * total that marks the game done.
         */
        val necessaryScore = listOf(0, 50, 150, 200, 1500, 500, 100, 400, 900)
    }

    lateinit var binding: ActivityMainBinding
    lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        binding.setListener(this)
    }

    override fun getScore(index: Int): Int = preferences.getInt("score$index", 0)

    /**
     * Taps still needed. For example, cell 1 with score 20 gives 50 - 20 = "30".
     */
    override fun getScoreLeft(index: Int): String = String.format(Locale.ROOT, "%d", necessaryScore[index] - getScore(index))

    override fun getTotalClicks(): String {
        return if (isGameFinished()) {
            "You unlocked King Joker!"
        } else {
            String.format(Locale.ROOT, "%d", preferences.getInt("totalScore", 0))
        }
    }

    override fun getAlpha(index: Int): Float {
        // Fill fraction from 0 to 1. For example, cell 4 at 750 of 1500 gives 0.5, and
        // getAlphaInversed then gives 0.5.
        return 1f / necessaryScore[index] * getScore(index)
    }

    override fun getAlphaInversed(index: Int): Float = 1f - getAlpha(index)

    override fun isCellFinished(index: Int): Boolean = getScore(index) == necessaryScore[index]

    override fun isGameFinished(): Boolean = preferences.getBoolean(GAME_DONE, false)

    override fun increaseScore(index: Int) {
        // The incremented total is saved only when the cell itself advances, so taps on a full
        // cell change nothing.
        var totalScore = preferences.getInt("totalScore", 0)
        totalScore++
        val editor = preferences.edit()
        var score = getScore(index)
        if (score < necessaryScore[index]) {
            score++
            val view = binding.root.findViewWithTag<ImageView>("puzzle$index")
            // Scales the cell from 1.0 up to 1.2 as v goes to 0.2, then back to 1.0 at v = 0.4,
            // over 300 ms. For example, v = 0.3 gives a scale of 1.1.
            ValueAnimator.ofFloat(0f, 0.4f).apply {
                duration = 300L
                addUpdateListener {
                    val v = it.animatedValue as Float
                    if (v < 0.2) {
                        view.scaleX = 1 + v
                        view.scaleY = 1 + v
                    } else {
                        view.scaleX = 1 + (0.4f - v)
                        view.scaleY = 1 + (0.4f - v)
                    }
                }
                start()
            }
            editor.putInt("score$index", score)
            editor.putInt("totalScore", totalScore)
            // The saved total only grows alongside a cell score, so reaching the sum of all
            // targets (3800) means every cell is full.
            val gameCompleted = necessaryScore.reduce { acc, i -> acc + i }
            if (gameCompleted == totalScore) editor.putBoolean(GAME_DONE, true)
        }
        editor.apply()
        // Makes the binding re-evaluate its expressions, so the new scores, opacities and labels
        // show.
        binding.invalidateAll()
    }
}

/**
 * Casts the application object. This throws ClassCastException if the application is not a
 * KingJoker.
 */
fun Activity.kingJoker(): KingJoker = application as KingJoker
