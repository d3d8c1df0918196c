// Stands in for the IM SDK's conversation extension: unread count and read marks.
package com.tencent.imsdk.ext.message;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

public class TIMConversationExt {
    /** Null when the conversation was asked for while nobody was logged in. */
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public long getUnreadMessageNum() {
        return conversation == null ? 0 : conversation.unreadCount();
    }

    /** Marks the messages up to lastRead (all when null) read; answers on the main thread. */
    public void setReadMessage(TIMMessage lastRead, final TIMCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        if (conversation == null) {
            main.post(() -> callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        conversation.markRead(lastRead);
        main.post(callBack::onSuccess);
    }
}
