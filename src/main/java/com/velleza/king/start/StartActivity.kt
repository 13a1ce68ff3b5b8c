/*
 * Shows the splash layout, makes sure the main data is stored, and then routes on the stored
 * response's allowed flag. When it is allowed, OptionActivity opens right away. Otherwise the
 * OneSignal subscription is turned off and MainActivity opens after a short delay.
 */
package com.velleza.king.start

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velleza.king.databinding.ActivitySplashBinding
import com.velleza.king.main.MainActivity
import com.velleza.king.options.OptionActivity
import com.velleza.king.utils.getMainResponse
import com.velleza.king.utils.isMainDataPresent
import com.velleza.king.utils.requestMainData
import com.onesignal.OneSignal

class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // processMainData reads getMainResponse, so it runs only once the data is present: in
        // requestMainData's callback, or at once when the data is already stored.
        if (!isMainDataPresent(this)) {
            requestMainData(this) {
                processMainData()
            }
        } else processMainData()
    }

    private fun processMainData() {
        if (getMainResponse(this).allowed) {
            val intent = Intent(this, OptionActivity::class.java)
            startActivity(intent)
        } else {
            OneSignal.setSubscription(false)
            // Keep the splash screen visible briefly before opening the main screen
            val thread = Thread {
                // Sleeping on a worker thread keeps the UI thread free, and the activity start is
                // then posted back to the UI thread.
                Thread.sleep(1500L)
                runOnUiThread {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                }
            }
            thread.start()
        }
    }
}
