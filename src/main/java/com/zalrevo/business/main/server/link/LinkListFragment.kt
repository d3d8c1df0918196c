/*
 * Shows the user's followed contacts grouped under pinyin initials, with a wave side bar for
 * jumping to a letter. Each page from attentionUserList is merged into the adapter's full list.
 * refreshAdapterData then re-sorts that list, tags header rows and rebuilds positionMap before
 * resetting the adapter. Paging uses the last returned ufId as a cursor.
 */
package com.zalrevo.business.main.server.link

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.promeg.pinyinhelper.Pinyin
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict
import com.gjiazhe.wavesidebar.WaveSideBar
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.LinkMan
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.util.TitleHolder
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class LinkListFragment : BaseFragment() {

    private val adapter = LinkListAdapter()
    /**
     * This is the cursor for the next request: null means the first page, otherwise it is the ufId
     * of the last contact received.
     */
    private var pageId: Int? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fgt_link_list, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.run { initView(this) }
    }

    private fun initView(contentView: View) {
        titleHolder = TitleHolder.initSimpleTitle(_mActivity, contentView, R.string.server_user_list)
        // An empty label plus a left search icon makes the right button an icon-only entry to the
        // search screen.
        titleHolder!!.initBtns(R.string.empty, View.OnClickListener { startActivity(Intent(_mActivity, SearchLinkActivity::class.java)) })
        titleHolder!!.rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kflb_icon_sousuo, 0, 0, 0)
        val linearLayoutManager = LinearLayoutManager(_mActivity)
        contentView.findViewById<RecyclerView>(R.id.rv_link).layoutManager = linearLayoutManager
        adapter.bindToRecyclerView(contentView.findViewById(R.id.rv_link))
        adapter.setOnLoadMoreListener({ requestLinkList() }, contentView.findViewById(R.id.rv_link))
        adapter.setOnItemClickListener { _, _, i ->
            ImInit.navToChat(_mActivity, adapter.getItem(i)?.chatAccount
                    ?: "", TIMConversationType.C2C)
        }

        contentView.findViewById<WaveSideBar>(R.id.side_bar).setOnSelectIndexItemListener {
            // An unknown letter or a missing index gives -1, so the list does not move.
            val position = adapter.positionMap?.get(it ?: "") ?: -1
            if (position >= 0) {
                val rv_link = contentView.findViewById<RecyclerView>(R.id.rv_link)
                (rv_link.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
        requestLinkList()
    }

    @SuppressLint("CheckResult")
    private fun requestLinkList() {
        RetrofitManager.retrofit.create(UserService::class.java)
                .attentionUserList(UserCache.getInstance().entry.userId, pageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    val nextPageId = if (data?.isNotEmpty() == true) {
                        // The last contact's ufId becomes the next cursor; an empty or null page
                        // keeps the current one.
                        data.last().ufId
                    } else {
                        pageId
                    }
                    // pageId is non-null only after a non-empty page has arrived, so this branch
                    // is load-more. It appends and regroups the whole list, or ends paging on an
                    // empty or null page.
                    if (pageId != null)
                        data?.run {
                            if (this.isNotEmpty()) {
                                adapter.loadMoreComplete()
                                adapter.data.addAll(this)
                                refreshAdapterData(adapter.data)
                            } else {
                                adapter.loadMoreEnd()
                            }
                        } ?: run {
                            adapter.loadMoreEnd()
                        }
                    else {
                        // On the first load, the grouped data replaces the list.
                        refreshAdapterData(data)
                    }
                    if (data?.isNotEmpty() == true)
                        pageId = nextPageId
                }, {
                    // Only a load-more failure is reported to the adapter; a first-load failure
                    // just shows the error.
                    if (pageId != null)
                        adapter.loadMoreFail()
                    NetworkError.error(_mActivity, it)
                })
    }

    /**
     * Sorts the list in place and gives each row a header letter in newName when its pinyin
     * initial differs from the row before. It also records the first row of each letter. Example:
     * pinyin AN, AO, BAI gives newName A, null, B and the index {A=0, B=2}.
     */
    private fun refreshAdapterData(linkList: List<LinkMan>) {
        var lastHead = ' '
        Collections.sort(linkList, ChineseComparator())
        // Registers the Chinese city-name dictionary with the converter before any names are
        // converted.
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(_mActivity)))
        val list = linkList.map { Pinyin.toPinyin(it.remarkName ?: " ", "") }
        val index = HashMap<String, Int>()
        for (i in list.indices) {
            val head = list[i].toCharArray()
            // An empty pinyin string never starts a header and leaves lastHead unchanged.
            if (head.isNotEmpty() && lastHead != head[0]) {
                lastHead = head[0]
                // If a letter appears again after another letter, the index keeps its earlier row.
                if (index[lastHead.toString()] == null)
                    index[lastHead.toString()] = i
                linkList[i].newName = lastHead.toString()
            } else linkList[i].newName = null
        }
        adapter.positionMap = index

        adapter.setNewData(linkList)
    }
}
