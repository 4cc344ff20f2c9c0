/*
 * Callback contract invoked on each tick of a timer.
 */
package com.briteren

interface TimerUpdate {
    fun onTimerTick()
}
