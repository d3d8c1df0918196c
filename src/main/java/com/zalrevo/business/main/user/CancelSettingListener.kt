/*
 * Dialog button handler that cancels the permission settings flow through the given setting
 * service, then closes the dialog.
 */
package com.zalrevo.business.main.user

import android.content.DialogInterface

import com.yanzhenjie.permission.SettingService

internal class CancelSettingListener internal constructor(private val settingService: SettingService) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        settingService.cancel()
        dialog.cancel()
    }
}
