/*
 * Callback contract for pushing an integer status to a view.
 */
package com.briteren

interface UpdateView {
    fun updateStatus(status:Int)
}
