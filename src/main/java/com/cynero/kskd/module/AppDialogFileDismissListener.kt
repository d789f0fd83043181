/*
 * When the file dialog is dismissed, it resets the FileDisplayUtil held in the shared reference
 * cell.
 */
package com.cynero.kskd.module

import android.content.DialogInterface

import com.cynero.kskd.util.FileDisplayUtil

import kotlin.jvm.internal.Ref

internal class AppDialogFileDismissListener(private val fileDisplayUtil: Ref.ObjectRef<FileDisplayUtil?>) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        // The cell must be filled before the dialog can be dismissed, or the !! throws
        // NullPointerException.
        fileDisplayUtil.element!!.reset()
    }
}
