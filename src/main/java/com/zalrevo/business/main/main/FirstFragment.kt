package com.zalrevo.business.main.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalrevo.business.R
import com.zalrevo.business.app.BaseMainFragment
import com.zalrevo.business.main.home.HomeMangerListFragment

/**
 * The site tab: the site list is the root of its own stack, and a site's detail is started over it.
 */
class FirstFragment : BaseMainFragment() {
    companion object {

        @JvmStatic
        fun newInstance(): FirstFragment {
            return FirstFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_single_frame, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (null == findChildFragment(HomeMangerListFragment::class.java)) {
            loadRootFragment(R.id.fl_container, HomeMangerListFragment())
        }
    }
}
