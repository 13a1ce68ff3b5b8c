package com.velleza.king.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.velleza.king.R
import com.velleza.king.main.GameListener

/** Binds activity_main's grid: cells 1 to 8 (a piece, its clicks left), then the King piece. */
class ActivityMainBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    private val totalClicks: TextView = root.findViewById(R.id.totalClicks)
    private val grid: GridLayout = root.findViewById(R.id.grid)
    private var listener: GameListener? = null
    private var dirty = false

    init {
        setRootTag(root)
        invalidateAll()
    }

    fun setListener(listener: GameListener?) {
        this.listener = listener
        invalidateAll()
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun executeBindings() {
        dirty = false
        val listener = listener ?: return
        totalClicks.text = listener.getTotalClicks()
        for (index in 1..8) {
            val cell = grid.getChildAt(index - 1) as ViewGroup
            cell.getChildAt(0).alpha = listener.getAlpha(index)
            val clicksLeft = cell.getChildAt(1) as TextView
            clicksLeft.text = listener.getScoreLeft(index)
            clicksLeft.alpha = listener.getAlphaInversed(index)
            clicksLeft.visibility = if (listener.isCellFinished(index)) View.GONE else View.VISIBLE
            cell.setOnClickListener { listener.increaseScore(index) }
        }
        grid.getChildAt(8).visibility = if (listener.isGameFinished()) View.VISIBLE else View.INVISIBLE
    }
}
