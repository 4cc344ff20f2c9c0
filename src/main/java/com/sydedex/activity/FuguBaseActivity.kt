package com.sydedex.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Base of the chat screens.
 */
open class FuguBaseActivity : AppCompatActivity() {

    /**
     * Makes the toolbar the action bar, with the given title and an up arrow.
     */
    fun setToolbar(toolbar: Toolbar, title: String) {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = title
            it.setDisplayHomeAsUpEnabled(true)
        }
    }
}
