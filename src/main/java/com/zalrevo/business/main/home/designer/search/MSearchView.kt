/*
 * Wraps a search box inside contentView and shows matching communities in a drop-down popup
 * anchored to it. Typing swaps the search icon for the search button, and the button or the
 * keyboard search action starts a query from page 1. The popup is built on the first result, and
 * its list loads further pages by calling search again with the advanced pageNo. Picking a result
 * stores it in selectData, writes its name into the box and closes the popup.
 */
package com.zalrevo.business.main.home.designer.search

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.business.R
import com.zalrevo.business.api.CommonService
import com.zalrevo.business.main.data.Community
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.weiget.easypopup.EasyPopup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MSearchView(private val context: Context, private val contentView: View) {
    var etSearch: EditText? = null
    private var ivSearch: View? = null
    private var btSearch: View? = null
    private var popContent: View? = null
    private var rvSearch: RecyclerView? = null
    private var adapter: SearchCommunityAdapter? = null
    private var popView: EasyPopup? = null

    /**
     * Next page to request; reset to 1 for each new query and advanced only after a non-empty
     * page.
     */
    private var pageNo = 1
    /**
     * Last community picked from the popup; editing the text afterwards does not clear it.
     */
    var selectData: Community? = null

    init {
        init()
    }

    private fun init() {
        ivSearch = contentView.findViewById(R.id.iv_search)
        btSearch = contentView.findViewById(R.id.bt_search)
        etSearch = contentView.findViewById(R.id.et_search)
        btSearch?.setOnClickListener {
            pageNo = 1
            search()
        }
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 0) {
                    ivSearch?.visibility = View.GONE
                    btSearch?.visibility = View.VISIBLE
                } else {
                    ivSearch?.visibility = View.VISIBLE
                    btSearch?.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        etSearch?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                pageNo = 1
                search()
                // Returns false for the search action and true for every other action, so other
                // editor actions count as handled here.
                return@setOnEditorActionListener false
            }
            return@setOnEditorActionListener true
        }
    }

    private fun search() {
        // A new service proxy is made for each search; the request runs on the io scheduler and
        // its result is handled on the main thread.
        val service = RetrofitManager.retrofit.create(CommonService::class.java)
        val searchCommunity =
            service.searchCommunity(etSearch?.text.toString(), pageNo)
        searchCommunity.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<Community>> {
                // The popup must be shown first, because showPop creates the adapter when the
                // first result arrives.
                showPop(it)
                // Later pages append and mark load-more complete, an empty later page ends
                // load-more, and page 1 replaces the whole list.
                if (pageNo > 1) {
                    if (it != null && it.isNotEmpty()) {
                        adapter?.loadMoreComplete()
                        adapter?.addData(it)
                    } else {
                        adapter?.loadMoreEnd()
                    }
                } else {
                    adapter?.setNewData(it)
                }
                // Example: page 1 with results sets pageNo to 2, so the next load-more asks for
                // page 2; an empty result leaves pageNo unchanged.
                if (it != null && it.isNotEmpty()) {
                    pageNo++
                }
            }, Consumer<Throwable> {
                NetworkError.error(context, it)
            })
    }

    private fun showPop(list: List<Community>?) {
        if (popView == null) {
            initPop()
        }
        if (popView != null) {
            if (!popView!!.isShowing) {
                popView?.showAsDropDown(contentView)
            }
        }
    }

    private fun initPop() {
        popContent = LayoutInflater.from(context).inflate(R.layout.pop_list, null)
        rvSearch = popContent?.findViewById(R.id.rv_search)
        rvSearch?.layoutManager = LinearLayoutManager(context)
        adapter = SearchCommunityAdapter()
        adapter?.bindToRecyclerView(rvSearch)
        adapter?.setEmptyView(R.layout.item_empty_serach, rvSearch)
        adapter?.emptyView?.setOnClickListener {
            popView?.dismiss()
        }
        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            selectData = adapter?.getItem(position)
            etSearch?.setText(selectData?.cellName ?: "")
            etSearch?.setSelection(etSearch?.length() ?: 0)
            popView?.dismiss()
        }
        // Load-more calls search without resetting pageNo, so it requests the next page of the
        // same text.
        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { search() }, rvSearch)
        // The width is read from contentView only when the popup is first built, so later size
        // changes are not applied.
        popView = EasyPopup.create(context)
            .setContentView(popContent)
            .setWidth(contentView.width)
    }
}
