package com.zalrevo.business.main.home

import android.support.v4.content.ContextCompat
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.business.R

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class HomeListViewHolder(view:View) :BaseViewHolder(view){

    var badge: Badge

    init {
        badge =
            QBadgeView(view.context).bindTarget(view.findViewById(R.id.chat_number))
       badge.setBadgeBackground(ContextCompat.getDrawable(view.context,R.drawable.sp_c_orange_1dp))
       badge.setBadgeTextSize(10f, true)
    }
}
