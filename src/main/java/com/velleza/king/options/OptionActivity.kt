/*
 * Shows a full-screen WebView that opens the link from getTrackLink, or a fixed fallback address
 * when that is null. It starts a checker thread when getMainResponse reports launchInAppEvents.
 * The WebViewClient keeps navigation inside the view and hands mailto: and tel: links to other
 * apps. The WebChromeClient shows any page-opened window as a second WebView stacked in the
 * container, while the main one is hidden. Back presses walk the popup's history first, then the
 * main view's, before leaving. File-chooser requests launch an image picker, and its result
 * returns through onActivityResult to the stored callback.
 */
package com.velleza.king.options

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.velleza.king.R
import com.velleza.king.utils.getCheckerThread
import com.velleza.king.utils.getMainResponse
import com.velleza.king.utils.getTrackLink

class OptionActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code that pairs the picker launched in getImageForUploading with its result in
         * onActivityResult.
         */
        const val FILE_CODE_NUMBER = 37
    }

    private lateinit var infoView: WebView
    lateinit var progressBar: ProgressBar
    private lateinit var mainView: FrameLayout
    /**
     * Assigned each time the page asks for a file, and answered once when the picker returns.
     */
    private lateinit var valueCallback: ValueCallback<Array<Uri>>
    /**
     * Non-null only while a page-opened window is shown. It is cleared by onCloseWindow or by a
     * back press.
     */
    private var popupView: WebView? = null

    /**
     * Kept so onDestroy can interrupt it. It stays null when launchInAppEvents is false.
     */
    private var checkThread: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots and display on non-secure screens. FLAG_FULLSCREEN hides
        // the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_options)
        infoView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressCircular)
        mainView = findViewById(R.id.container)
        infoView.settings.let {
            it.setJavaScriptCanOpenWindowsAutomatically(true)
            // Multiple-window support makes window.open calls go through onCreateWindow instead of
            // replacing the current page.
            it.setSupportMultipleWindows(true)
            it.javaScriptEnabled = true
            it.domStorageEnabled = true
        }
        // Clients are attached before the first loadUrl so that page's callbacks are handled.
        setClient()
        val lastUrl = getTrackLink(this)
        infoView.loadUrl(lastUrl ?: "https://yahoo.com")
        if (getMainResponse(this).launchInAppEvents) {
            checkThread = getCheckerThread(this)
            checkThread?.start()
        }
    }

    private fun setClient() {
        infoView.let {
            it.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            it.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The spinner is hidden after the first finished page, and nothing here shows
                    // it again.
                    progressBar.visibility = View.GONE
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String
                ): Boolean {
                    // mailto opens a compose screen and tel opens the dialer without placing a
                    // call. If no app handles the intent, the exception is swallowed and the tap
                    // does nothing.
                    if (url.startsWith("mailto:")) {
                        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                        try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                    } else if (url.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                    } else {
                        view?.loadUrl(url)
                    }
                    // Returning true stops WebView's own handling, which is why other URLs are
                    // loaded explicitly just above.
                    return true
                }
            }
            it.webChromeClient = object : WebChromeClient() {
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
                ): Boolean {
                    popupView = WebView(this@OptionActivity)
                    popupView?.run {
                        setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                url: String
                            ): Boolean {
                                // The popup's client has no mailto or tel handling, so every link
                                // loads inside the popup.
                                view?.loadUrl(url)
                                return true
                            }
                        }
                        settings.let {
                            it.setJavaScriptCanOpenWindowsAutomatically(true)
                            it.setSupportMultipleWindows(true)
                            it.javaScriptEnabled = true
                            it.domStorageEnabled = true
                        }
                    }
                    mainView.addView(popupView)
                    infoView.visibility = View.GONE
                    (resultMsg?.obj as WebView.WebViewTransport?)?.let {
                        it.webView = popupView
                    }
                    resultMsg?.sendToTarget()
                    return true
                }

                // Called when the page closes its window. It performs the same teardown as a back
                // press with no popup history.
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    popupView?.destroy()
                    mainView.removeView(popupView)
                    infoView.visibility = View.VISIBLE
                    popupView = null
                }

                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // The double-bang throws if the engine passes a null callback.
                    valueCallback = filePathCallback!!
                    getImageForUploading()
                    return true
                }
            }
        }
    }

    private fun getImageForUploading() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CODE_NUMBER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_CODE_NUMBER) {
            // A cancelled pick or missing data sends null, which tells WebView the request was
            // cancelled. A chosen image is sent as a one-element array.
            val uri = if (data == null || resultCode != RESULT_OK) null else data.data
            valueCallback.onReceiveValue(uri?.let { imageUri -> arrayOf(imageUri) })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        checkThread?.interrupt()
    }

    override fun onBackPressed() {
        // A popup is visible as soon as it is added, so this branch runs whenever one exists.
        if (popupView?.visibility == View.VISIBLE) {
            if (popupView!!.canGoBack()) {
                popupView!!.goBack()
            } else {
                popupView!!.destroy()
                mainView.removeView(popupView)
                infoView.visibility = View.VISIBLE
                popupView = null
            }
        } else {
            if (infoView.canGoBack()) {
                infoView.goBack()
            } else {
                // Runs only when neither view has history left, so the default behaviour finishes
                // the activity.
                super.onBackPressed()
            }
        }
    }
}
