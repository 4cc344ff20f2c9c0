/*
 * Callback contract for a calendar: date picks, selectability checks and loaded tasks.
 */
package obvalin.listener

import obvalin.model.DateItem
import obvalin.model.DateTasks

interface CalenderListener {

    fun onDateSelected(date: String)
    fun isDateSelectable(dateItem: DateItem): Boolean
    fun onTasksLoaded(dateTasks: DateTasks)
}
