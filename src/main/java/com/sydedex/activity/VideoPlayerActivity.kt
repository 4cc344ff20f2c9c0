/*
 * Titles the toolbar from the intent, attaches a MediaController to the VideoView, and starts
 * playing the "url" path as soon as the screen is created. The up arrow acts as back.
 */
package com.sydedex.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.widget.Toolbar

import com.sydedex.R

/**
 * Plays a local video, given as the "url" extra, with playback controls. The "title" extra names
 * it in the toolbar.
 */
class VideoPlayerActivity : FuguBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        setToolbar(findViewById<Toolbar>(R.id.my_toolbar), intent.getStringExtra("title") ?: "")
        val videoView = findViewById<VideoView>(R.id.videoView)
        val mediaController = MediaController(this)
        // Anchoring to the video view places the controls over it; setMediaController then
        // connects them to its playback.
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)
        videoView.setVideoPath(intent.getStringExtra("url"))
        // start can be called before the video is prepared; VideoView begins playing once
        // preparation finishes.
        videoView.start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
