/*
 * Receives status codes from FileDisplayUtil and, for the display status, asks the instance in the
 * shared cell to show its file.
 */
package com.cynero.kskd.module

import com.cynero.kskd.util.FileDisplayUtil

import kotlin.jvm.internal.Ref

class AppDialogFileResponseListener(private val fileDisplayUtil: Ref.ObjectRef<FileDisplayUtil?>) :
    FileDisplayUtil.OnFileResponseListener {
    override fun getFileStatus(status: Int) {
        // The show-progress and hide-progress statuses are matched but do nothing, and any
        // unmatched status is ignored.
        when (status) {
            getStatusDisplay() -> {
                // If the cell is still empty, nothing is displayed.
                fileDisplayUtil.element?.displayFile()
            }
            getStatusShowProgress() -> {

            }
            getStatusHideProgress() -> {

            }
        }
    }
}
