package com.velleza.king

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.*
import com.velleza.king.start.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The README's start, kept out of `mvn test` by its name.
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val name = nextScreen(buildActivity(StartActivity::class.java).setup().get())!!
        val screen = buildActivity(Class.forName(name) as Class<android.app.Activity>).setup().get().also { settle() }
        println("Opened: $name")
        val grid = screen.findViewById<GridLayout>(R.id.grid)
            ?: return println("Offer loads: " + shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        System.getProperty("taps").orEmpty().split(",").filter { it.isNotBlank() }.forEach {
            grid.getChildAt(it.trim().toInt() - 1).performClick()
            settle()
        }
        println("Header: " + screen.findViewById<TextView>(R.id.totalClicks).text)
        for (index in 1..8) println("Cell $index: " + ((grid.getChildAt(index - 1) as ViewGroup).getChildAt(1) as TextView).run { if (isShown) text else "done" })
    }
}
