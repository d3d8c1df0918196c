/*
 * Dialog button handler that closes the dialog and then opens the app's permission settings
 * through the given setting service.
 */
package com.zalrevo.business.main.user

import android.content.DialogInterface

import com.yanzhenjie.permission.SettingService

internal class OpenSettingListener(private val settingService: SettingService) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        settingService.execute()
    }
}
