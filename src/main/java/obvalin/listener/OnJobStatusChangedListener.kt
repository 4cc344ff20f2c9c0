/*
 * Reports whether a job was accepted, with its nullable task and list position.
 */
package obvalin.listener

import obvalin.model.NewTask

interface OnJobStatusChangedListener {

    fun onJobStatusChanged(isAccept: Boolean, task: NewTask?, position: Int)
}
