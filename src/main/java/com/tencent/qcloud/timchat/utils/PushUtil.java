/*
 * Turns MessageEvent updates into notifications. The private constructor registers the single
 * instance as an observer, so nothing is posted until getInstance is first called. update drops
 * non-messages and the user's own messages. It titles the rest by nickname and hands them to
 * PushNotifyUtil.
 */
package com.tencent.qcloud.timchat.utils;

import android.text.TextUtils;

import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.ImInit;
import com.tencent.qcloud.timchat.model.ImChatUser;
import com.zalrevo.business.util.PushNotifyUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * From the first getInstance on, posts a notification for every new message from a peer: the
 * sender's nickname (or identifier) as title, the text as content.
 */
public class PushUtil implements Observer {
    private static PushUtil instance;

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    public static synchronized PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only incoming messages from a peer notify. Anything that is not a message, or was sent
        // by this user, returns early.
        if (!(data instanceof TIMMessage) || ((TIMMessage) data).isSelf()) {
            return;
        }
        TIMMessage message = (TIMMessage) data;
        String title = message.getSender();
        // The title stays the sender identifier unless the provider knows the user and has a
        // non-empty nickname.
        ImChatUser user = ImInit.getInstance().getUserInfoProvider().getUserInfo(message.getSender());
        if (user != null && !TextUtils.isEmpty(user.getImNickName())) {
            title = user.getImNickName();
        }
        PushNotifyUtil.getInstance().pushNotify(title, message.getText());
    }
}
