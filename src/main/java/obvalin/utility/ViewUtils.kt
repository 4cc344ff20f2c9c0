/*
 * Helpers that apply one visibility, focus, input-type or compound-drawable setting to every view
 * passed as varargs. The file also detects right-to-left layout and sets padding given in dp.
 */
@file:JvmName("ViewUtils")
@file:JvmMultifileClass

package obvalin.utility

import android.content.Context
import android.view.View
import android.widget.EditText

/**
 * GONE removes the views from layout entirely, unlike INVISIBLE.
 */
fun hide(vararg views: View) {
    for (view in views) {
        view.visibility = View.GONE
    }
}

/**
 * Returns false for INVISIBLE views; only GONE counts.
 */
fun isGone(view: View): Boolean {
    return view.visibility == View.GONE
}

fun isRtl(context: Context): Boolean {
    return context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}

/**
 * Arguments are drawable resource ids, where 0 means no drawable. Start and end are relative, so
 * they swap sides in right-to-left layouts.
 */
fun setDrawables(start: Int, top: Int, end: Int, bottom: Int, vararg editTexts: EditText) {
    for (editText in editTexts) {
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    }
}

/**
 * Only focusability in touch mode is changed; plain focusability is left unchanged.
 */
fun setFocusable(focusable: Boolean, vararg views: View) {
    for (view in views) {
        view.isFocusableInTouchMode = focusable
    }
}

fun setInputType(inputType: Int, vararg editTexts: EditText) {
    for (editText in editTexts) {
        editText.inputType = inputType
    }
}

/**
 * Each side is converted from dp to px separately through Utils.dpToPx; for example, l = 8 gives 8
 * dp of left padding in pixels.
 */
fun setPaddingDp(view: View, l: Int, t: Int, r: Int, b: Int) {
    val context = view.context
    view.setPadding(Utils.dpToPx(context, l.toFloat()), Utils.dpToPx(view.context, t.toFloat()), Utils.dpToPx(context, r.toFloat()), Utils.dpToPx(context, b.toFloat()))
}

fun show(vararg views: View) {
    for (view in views) {
        view.visibility = View.VISIBLE
    }
}

fun setCompoundDrawables(start: Int, top: Int, end: Int, bottom: Int, vararg editTexts: EditText) =
    setDrawables(start, top, end, bottom, *editTexts)
