/*
 * Dialog button handler that closes the rationale dialog and then resumes the pending permission
 * request by calling execute on the stored executor.
 */
package com.zalrevo.business.main.user

import android.content.DialogInterface

import com.yanzhenjie.permission.RequestExecutor

internal class ContinueRequestListener internal constructor(private val executor: RequestExecutor) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        executor.execute()
    }
}
