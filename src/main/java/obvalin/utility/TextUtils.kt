/*
 * Null and emptiness checks for EditText, TextView and String values, plus short aliases that
 * delegate to them.
 */
@file:JvmName("TextUtils")
@file:JvmMultifileClass

package obvalin.utility

import android.widget.EditText
import android.widget.TextView

fun isEditTextEmpty(editText: EditText?): Boolean {
    return editText == null || editText.text.toString().isEmpty()
}

fun isTextViewEmpty(textView: TextView?): Boolean {
    return textView == null || textView.text.toString().isEmpty()
}

/**
 * Rejects null, "" and the literal text "null"; " " passes because whitespace is not trimmed.
 */
fun isValidString(mString: String?): Boolean {
    return !mString.isNullOrEmpty() && mString != "null"
}

fun isFieldEmpty(editText: EditText?): Boolean = isEditTextEmpty(editText)

fun isTextEmpty(textView: TextView?): Boolean = isTextViewEmpty(textView)

fun isNotEmpty(mString: String?): Boolean = isValidString(mString)
