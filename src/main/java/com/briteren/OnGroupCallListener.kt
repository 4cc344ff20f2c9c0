/*
 * Callback contract reporting a group call's status as an integer.
 */
package com.briteren

interface OnGroupCallListener {
    fun onCallStatusChanged(status:Int)

}
