/*
 * Dialog button handler that closes the dialog and then cancels the pending permission request
 * through the given executor.
 */
package com.zalrevo.business.main.user

import android.content.DialogInterface

import com.yanzhenjie.permission.RequestExecutor

internal class CancelRequestListener internal constructor(private val executor: RequestExecutor) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        executor.cancel()
    }
}
