/*
 * Searches the user's followed contacts by the typed keyword, with numbered pages. Pull-to-refresh
 * and the keyboard search action reset pageNo to 1 before calling requestList. Load-more calls
 * requestList with the current page. The clear button empties both the field and the list.
 */
package com.zalrevo.business.main.server.link

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.view.inputmethod.EditorInfo
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_search_list.*

class SearchLinkActivity : BaseActivity() {
    private val adapter = LinkListAdapter()
    // Holds the next page to request; it advances only after a non-empty page.
    private var pageNo = 1
    override fun init() {
        setContentView(R.layout.act_search_list)
        super.init()
    }

    override fun initAction() {
        ry_list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(ry_list)
        adapter.setOnItemClickListener { adapter, view, position ->
        }
        adapter.setOnLoadMoreListener({ requestList() }, ry_list)
        sl_refresh.setOnRefreshListener {
            pageNo = 1
            requestList()
        }
        clean_search.setOnClickListener {
            et_search.setText("")
            // Passing null clears the rows that are shown.
            adapter.setNewData(null)
        }
        // Returns true for every editor action, so the keyboard's default handling never runs.
        et_search.setOnEditorActionListener { v, id, event ->
            if (id==EditorInfo.IME_ACTION_SEARCH){
                sl_refresh.isRefreshing=true
                pageNo=1
                requestList()
            }
            true
        }
        back.setOnClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        RetrofitManager.retrofit.create(UserService::class.java)
                .searchAttentionUser(UserCache.getInstance().entry.userId, et_search.text.toString(), pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    sl_refresh.isRefreshing = false
                    // Page 1 replaces the list; later pages are appended.
                    if (pageNo == 1) {
                        adapter.setNewData(data)
                    } else if (data.isNotEmpty()) {
                        adapter.loadMoreComplete()
                        adapter.addData(data)
                    }
                    // Example: page 1 returns 20 rows, so pageNo becomes 2. If page 2 returns
                    // none, loading ends and pageNo stays 2.
                    if (data.isEmpty()) adapter.loadMoreEnd() else pageNo++
                }, {
                    sl_refresh.isRefreshing = false
                    // A page 1 failure only stops the spinner and reports the error; later pages
                    // also mark load-more as failed.
                    if (pageNo != 1)
                        adapter.loadMoreFail()
                    NetworkError.error(this, it)
                })
    }

}
