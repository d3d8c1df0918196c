package com.zalrevo.business.main.home

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R
import com.zalrevo.business.main.data.RenovateGroupUser

/**
 * Contacts of a site. In edit mode the names of changeable contacts can be edited into newName and
 * those contacts deleted.
 */
class GroupUserAdapter : BaseQuickAdapter<RenovateGroupUser, BaseViewHolder>(R.layout.item_group_user_list) {
    var orderUserId: Int = 0

    var isChange = false
        private set

    /**
     * Enters or leaves edit mode. Entering starts every contact from its current name.
     */
    fun setIsChange() {
        isChange = !isChange
        if (isChange) {
            data.forEach { it.newName = null }
        }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: RenovateGroupUser) {
        val editable = isChange && item.canChanged
        helper.setText(R.id.tv_user_type, getUserType(item))
                .setText(R.id.tv_phone, item.phone ?: "")
                .setGone(R.id.delete, editable)
                .addOnClickListener(R.id.call)
                .addOnClickListener(R.id.delete)
        val nameEdit = helper.getView<EditText>(R.id.et_name)
        // The holder is reused for other rows, so the watcher of the row it showed before goes.
        (nameEdit.tag as? TextWatcher)?.let { nameEdit.removeTextChangedListener(it) }
        // An edited name shows only while editing; leaving edit mode shows the saved name again.
        nameEdit.setText((if (isChange) item.newName else null) ?: item.contactNickname ?: "")
        nameEdit.isEnabled = editable
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                item.newName = s?.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        nameEdit.addTextChangedListener(watcher)
        nameEdit.tag = watcher
    }

    private fun getUserType(item: RenovateGroupUser): String {
        return when (item.userType) {
            1 -> if (item.userId == orderUserId) "业主" else "亲友"
            2 -> "设计师"
            3 -> "商家客服"
            4 -> "工程部"
            5 -> "装修公司客服"
            else -> "其他"
        }
    }
}
