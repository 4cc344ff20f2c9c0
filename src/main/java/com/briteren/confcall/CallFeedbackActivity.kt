/*
 * Shows a rating dialog that cannot be cancelled, over the lock screen, and resets audio routing
 * when the activity is destroyed. onCreate sets window flags, creates the focus listener and
 * builds the dialog. Either dialog button finishes the task, and onDestroy then restores normal
 * audio mode, cycles Bluetooth SCO and abandons focus with the same listener.
 */
package com.briteren.confcall

import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.briteren.R

class CallFeedbackActivity : AppCompatActivity() {
    private var dialog: Dialog? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_feedback)
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        audioFocusListener =
            AudioManager.OnAudioFocusChangeListener { }
        showFeedBackDialog()
    }

    override fun onDestroy() {
        // Dismissing before the activity goes away keeps the dialog window from outliving it.
        dialog?.dismiss()
        super.onDestroy()
        val audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Move the audio mode back to normal mode when the screen closes.
        audioManager.mode = AudioManager.MODE_NORMAL
        // Toggle SCO to release any lingering Bluetooth audio connection
        if (audioManager.isBluetoothScoOn) {
            audioManager.startBluetoothSco()
            audioManager.stopBluetoothSco()
        }
        // Focus is abandoned by listener identity, so this must be the instance created in
        // onCreate.
        audioManager.abandonAudioFocus(audioFocusListener)

    }

    private fun showFeedBackDialog() {
        try {
            // The translucent, title-less theme lets the activity layout show through behind the
            // dialog.
            dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog?.setContentView(
                R.layout.activity_calling_feed_back
            )
            val windowParams =
                dialog?.window!!.attributes
            // The 0.5 dim only takes effect once FLAG_DIM_BEHIND is added below.
            windowParams.dimAmount = 0.5f
            dialog?.window!!.attributes = windowParams
            dialog?.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // With both set to false, the back key and outside touches do not close the dialog, so
            // only the two buttons leave it.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            val ratingBar = dialog?.findViewById<CustomRatingBar>(R.id.ratingBar)

            val tvRating = dialog?.findViewById<TextView>(R.id.tvRating)

            val etFeedback = dialog?.findViewById<EditText>(R.id.etFeedback)

            val btnNotNow = dialog?.findViewById<AppCompatButton>(R.id.btnNotNow)

            val btnSubmit = dialog?.findViewById<AppCompatButton>(R.id.btnSubmit)
            ratingBar?.setOnScoreChanged { f ->
                run {
                    // For scores of zero and above the label stays visible; a score such as 2.5
                    // matches no branch below and keeps the previous text.
                    if (f >= 0) {
                        tvRating?.visibility = View.VISIBLE
                    } else {
                        tvRating?.visibility = View.GONE

                    }

                    when (f) {
                        1f -> {
                            tvRating?.text = "Very Bad"
                        }

                        2f -> {
                            tvRating?.text = "Bad"


                        }

                        3f -> {
                            tvRating?.text = "Average"


                        }

                        4f -> {
                            tvRating?.text = "Good"


                        }

                        5f -> {
                            tvRating?.text = "Excellent"


                        }

                    }

                }
            }

            btnNotNow?.setOnClickListener {
                dialog?.dismiss()
                // Finishing the task also removes it from recents and leads to onDestroy.
                finishAndRemoveTask()
            }

            btnSubmit?.setOnClickListener {
                dialog?.dismiss()
                // Clearing the reference makes onDestroy skip its dismiss on this path, while Not
                // Now leaves it set.
                dialog = null
                finishAndRemoveTask()
            }
            dialog?.show()
        } catch (e: Exception) {
            // If building fails, the error is only printed and the activity stays open with no
            // dialog.
            e.printStackTrace()
        }
    }
}
