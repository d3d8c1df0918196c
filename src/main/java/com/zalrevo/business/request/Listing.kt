/*
 * Bundles observable list data, its load and refresh states, and callbacks for refreshing,
 * retrying and loading the next page.
 */
package com.zalrevo.business.request

import android.arch.lifecycle.LiveData

data class Listing<T>(
        val dataList: LiveData<List<T>>,
        val networkState: LiveData<NetworkState>,
        val refreshState: LiveData<Status>,
        val refresh: () -> Unit,
        val retry: () -> Unit = {},//分页重试的方法
        val loadMore: () -> Unit = {}//分页获取下一页的方法

)
