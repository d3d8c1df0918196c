package com.zalrevo.business.main.server.link

import android.support.v7.widget.LinearLayoutManager
import android.view.inputmethod.EditorInfo
import com.zalrevo.business.R
import com.zalrevo.business.app.BaseActivity
import kotlinx.android.synthetic.main.act_search_list.*

class SearchLinkActivity : BaseActivity() {
    private val adapter = LinkListAdapter()
    private var pageNo = 1
    override fun init() {
        setContentView(R.layout.act_search_list)
        super.init()
    }

    override fun initAction() {
        ry_list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(ry_list)
        // Search results ignore item taps.
        adapter.setOnItemClickListener { adapter, view, position ->
        }
        adapter.setOnLoadMoreListener({ requestList() }, ry_list)
        sl_refresh.setOnRefreshListener {
            // Resets to the first page so a refresh starts over.
            pageNo = 1
            requestList()
        }
        clean_search.setOnClickListener {
            et_search.setText("")
            // A null value leaves the adapter with an empty list.
            adapter.setNewData(null)
        }
        et_search.setOnEditorActionListener { v, id, event ->
            if (id==EditorInfo.IME_ACTION_SEARCH){
                // Setting this flag does not fire the refresh listener, so the spinner is turned
                // on here.
                sl_refresh.isRefreshing=true
                pageNo=1
                requestList()
            }
            // Returns true for every editor action, not only search.
            true
        }
        back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun requestList() {

    }

}
