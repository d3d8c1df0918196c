/*
 * Hands each group detail in a successful response to the listeners waiting for that group in
 * GroupDetailProfileInfo.notifyListenerMap, keyed by group id. Each listener is called once and
 * then removed, and a group's entry leaves the map once its collection is empty. Errors are
 * ignored, so listeners for a failed request stay registered.
 */
package com.tencent.qcloud.timchat.model

import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo

/**
 * 群资料信息的回调
 * <p>
 * 定义回调群资料消息返回成功和失败的两个基本方法
 */
class GroupDetailProfileRequestCallback : TIMValueCallBack<List<TIMGroupDetailInfo>> {

    /**
     * A null or empty response does nothing, and groups with no entry in the map are skipped.
     */
    override fun onSuccess(groupDetails: List<TIMGroupDetailInfo>?) {
        if (groupDetails != null && !groupDetails.isEmpty()) {
            for (timGroupDetailInfo in groupDetails) {
                val listeners = GroupDetailProfileInfo.notifyListenerMap[timGroupDetailInfo.groupId]

                listeners?.let { groupListeners ->
                    if (!groupListeners.isEmpty()) {
                        val iterator = groupListeners.iterator()
                        while (iterator.hasNext()) {
                            try {
                                // If onUserNotify throws, remove is skipped and that listener
                                // stays for the next response.
                                val listener = iterator.next()
                                listener.onUserNotify(timGroupDetailInfo)
                                // Removing through the iterator, not the collection, keeps the
                                // loop valid while it shrinks the collection it walks.
                                iterator.remove()
                            } catch (e: Exception) {
                                // 忽略单个监听器的异常
                            }

                        }
                        if (groupListeners.isEmpty()) {
                            // Dropping the emptied entry keeps the map holding only groups that
                            // still have pending listeners.
                            GroupDetailProfileInfo.notifyListenerMap.remove(timGroupDetailInfo.groupId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing is done on failure, so pending listeners are neither notified nor removed.
     */
    override fun onError(code: Int, desc: String) {
        //错误码code和错误描述desc，可用于定位请求失败原因
        //错误码code含义请参见错误码表
    }
}
