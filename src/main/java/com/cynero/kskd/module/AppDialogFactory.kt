/*
 * A no-argument factory function that builds a new AppDialog on every call.
 */
package com.cynero.kskd.module

internal object AppDialogFactory : () -> AppDialog {
    override fun invoke(): AppDialog {
        return AppDialog()
    }
}
