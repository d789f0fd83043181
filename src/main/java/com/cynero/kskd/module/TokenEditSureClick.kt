/*
 * On a Button click, reads the token typed into the dialog's et_input field. If it is empty, a
 * fail toast is shown and the dialog stays open. Otherwise the dialog is dismissed and the text
 * goes to sure.
 */
package com.cynero.kskd.module

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.EditText

import com.cynero.kskd.R
import com.cynero.kskd.base.BaseDialog

internal class TokenEditSureClick(
    private val dialog: Dialog,
    private val activity: Activity,
    private val sure: (String) -> Unit
) : (Button) -> Unit {
    override fun invoke(p1: Button) {
        val tvToken = dialog.findViewById<EditText>(R.id.et_input)
        val inputToken = tvToken.text
        // Only null or empty text is rejected, so input made of spaces alone counts as filled.
        if (inputToken.isNullOrEmpty()) {
            BaseDialog.getInstance().showToastFail(activity, "请填写Token")
        } else {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            sure(inputToken.toString())
        }
    }
}
