/*
 * Hosts one chat home screen in a single frame container and picks it from the cached user's entry
 * type. On lazy init, type 3 loads ChatMaterialHomeFragment and any other type loads
 * ChatHomeFragment. The root is loaded only when no child of that class already exists, so a
 * restored child is not added twice.
 */
package com.zalrevo.business.main.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalrevo.business.R
import com.zalrevo.business.app.BaseMainFragment
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.chat.ChatHomeFragment
import com.zalrevo.business.main.material.ChatMaterialHomeFragment

class SecondFragment : BaseMainFragment() {
    companion object {

        @JvmStatic
        fun newInstance(): SecondFragment {
            return SecondFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_single_frame, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The type is read only here, so a later change to the cached entry does not swap the
        // child that is already loaded.
        if (UserCache.getInstance().getEntry().type == 3) {
            val startedFragment = findChildFragment(ChatMaterialHomeFragment::class.java)
            if (null == startedFragment) {
                loadRootFragment(R.id.fl_container, ChatMaterialHomeFragment())
            }
        } else {
            val startedFragment = findChildFragment(ChatHomeFragment::class.java)
            if (null == startedFragment) {
                loadRootFragment(R.id.fl_container, ChatHomeFragment())
            }
        }
    }
}
