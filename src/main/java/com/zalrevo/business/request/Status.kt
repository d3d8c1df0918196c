/*
 * Request phases for plain loads, refreshes and page loads.
 */
package com.zalrevo.business.request

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED,
    REFRESH,
    REFRESH_SUCCESS,
    REFRESH_FAILED,
    LOAD_MORE,
    LOAD_MORE_SUCCESS,
    LOAD_MORE_FAILED,
    LOAD_MORE_END
}
