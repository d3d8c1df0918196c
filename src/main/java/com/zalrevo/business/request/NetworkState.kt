/*
 * Wraps a Status with an optional cause. The companion gives shared LOADED and LOADING instances
 * and builds FAILED states that carry the throwable.
 */
package com.zalrevo.business.request

/**
 * 对请求的状态封装
 */

data class NetworkState(
        val status: Status,
        val throwable: Throwable? = null
) {
    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.RUNNING)
        fun error(throwable: Throwable?) = NetworkState(Status.FAILED, throwable)
    }
}
