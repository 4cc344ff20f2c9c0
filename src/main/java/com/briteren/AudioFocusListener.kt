/*
 * Singleton audio focus callback that takes no action on changes.
 */
package com.briteren

import android.media.AudioManager

internal object AudioFocusListener : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {}
}
