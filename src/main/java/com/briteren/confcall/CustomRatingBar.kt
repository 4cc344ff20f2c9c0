package com.briteren.confcall

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/** Five whole stars; reports each new score to the listener set with setOnScoreChanged. */
class CustomRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RatingBar(context, attrs, android.R.attr.ratingBarStyle) {

    init {
        numStars = 5
        stepSize = 1f
    }

    fun setOnScoreChanged(listener: (Float) -> Unit) {
        setOnRatingBarChangeListener { _, rating, _ -> listener(rating) }
    }
}
