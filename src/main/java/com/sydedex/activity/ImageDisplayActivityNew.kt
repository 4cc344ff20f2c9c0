/*
 * Reads an Image from the intent and puts its title and date in the toolbar. Glide then loads the
 * full image, with the thumbnail request running alongside as an early preview. The placeholder
 * shows until a load finishes and also replaces a failed load. The toolbar's up arrow acts as
 * back.
 */
package com.sydedex.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sydedex.R
import com.sydedex.model.Image

/**
 * Shows the image given as the "image" extra, its thumbnail first while the full image loads.
 */
class ImageDisplayActivityNew : FuguBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_display)
        // A missing extra gives null; the title then falls back to an empty string, and the
        // subtitle and both URLs are null.
        val image = intent.getSerializableExtra("image") as Image?
        setToolbar(findViewById<Toolbar>(R.id.my_toolbar), image?.title ?: "")
        supportActionBar?.subtitle = image?.date
        val requestOptions = RequestOptions().fitCenter()
                .placeholder(R.drawable.hippo_placeholder)
                .error(R.drawable.hippo_placeholder)
        Glide.with(this)
                .load(image?.imageUrl)
                .thumbnail(Glide.with(this).load(image?.thumbnailUrl))
                .apply(requestOptions)
                .into(findViewById<ImageView>(R.id.imageView))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow that setToolbar enables arrives here as android.R.id.home.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
