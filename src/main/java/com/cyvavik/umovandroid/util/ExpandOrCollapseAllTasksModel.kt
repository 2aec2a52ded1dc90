/*
 * Keeps process-wide expand or collapse state for all tasks in companion fields; a menu choice
 * sets that state and raises a flag, which clearExpandOrCollapseByMenu lowers again.
 */
package com.cyvavik.umovandroid.util

class ExpandOrCollapseAllTasksModel {
    companion object {
        var expanded: Boolean = true
        var adjustExpandOrCollapseByMenu: Boolean = false

        fun expandedOrCollapseAllTasks(expanded: Boolean) {
            this.expanded = expanded
            adjustExpandOrCollapseByMenu = true
        }

        fun clearExpandOrCollapseByMenu() {
            if (adjustExpandOrCollapseByMenu) {
                adjustExpandOrCollapseByMenu = false
            }
        }
    }
}
