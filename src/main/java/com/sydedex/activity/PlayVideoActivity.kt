/*
 * Plays the URL passed in the "url" extra inside a WebView and asks for picture-in-picture as soon
 * as the activity is created. After the page loads, a synthetic tap is sent to the view's centre,
 * and media may play without a user gesture, so playback can start on its own; YouTube embed URLs
 * also get autoplay=1. isInBackground is set in onStop and cleared in onResume, so the activity
 * finishes when picture-in-picture ends while it is stopped.
 */
package com.sydedex.activity

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.util.Rational
import android.view.InputDevice
import android.view.MotionEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.sydedex.R

public class PlayVideoActivity : FuguBaseActivity() {
    private var videoUrl: String = ""
    private var isInBackground = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)

        // A missing extra gives the text "null" here, because toString is called on a nullable
        // String.
        videoUrl = intent.getStringExtra("url").toString()
        enterPipMode()

        findViewById<WebView>(R.id.mWebView).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.mWebView).getSettings().setPluginState(WebSettings.PluginState.ON)
        findViewById<WebView>(R.id.mWebView).getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        findViewById<WebView>(R.id.mWebView).setWebViewClient(object : WebViewClient() {
            public override fun onPageFinished(view: WebView, url: String) {
                val now = SystemClock.uptimeMillis()

                // The centre comes from the view's left and top edges plus half its width and
                // height; the down event is stamped now + 100 and the up event 2 ms later.
                val x = (view.left + view.width / 2).toFloat()
                val y = (view.top + view.height / 2).toFloat()

                var event = MotionEvent.obtain(
                        now, now + 100, MotionEvent.ACTION_DOWN, x, y, 0
                )
                event.source = InputDevice.SOURCE_CLASS_POINTER
                var event2 = MotionEvent.obtain(
                        now, now + 100 + 2, MotionEvent.ACTION_UP, x, y, 0
                )
                event2.source = InputDevice.SOURCE_CLASS_POINTER
                view.dispatchTouchEvent(event)
                view.dispatchTouchEvent(event2)
            }
        })

        findViewById<WebView>(R.id.mWebView).getSettings().setMediaPlaybackRequiresUserGesture(false)
        if (videoUrl.contains("youtube") && videoUrl.contains("embed")) {
            // An embed URL without a query gets ?autoplay=1 added to it, and one that already has
            // a query gets &autoplay=1.
            findViewById<WebView>(R.id.mWebView).loadUrl(videoUrl + (if (videoUrl.contains("?")) "&" else "?") + "autoplay=1")
        } else {
            findViewById<WebView>(R.id.mWebView).loadUrl(videoUrl)
        }
    }

    private fun enterPipMode() {
        // Picture-in-picture params exist only from API 26 (O), so earlier versions stay full
        // screen. The 500:300 ratio asks for a 5:3 window, and an IllegalStateException from the
        // request is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val mPictureInPictureParamsBuilder = Rational(500, 300)
                enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(mPictureInPictureParamsBuilder).build())
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }

    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Leaving picture-in-picture while stopped closes the activity instead of leaving it
        // hidden.
        if (!isInPictureInPictureMode && isInBackground)
            finish()
    }

    override fun onResume() {
        super.onResume()
        isInBackground = false
    }

    override fun onStop() {
        super.onStop()
        Log.e(">>>>>", ">>>>>>")
        isInBackground = true
    }
}
