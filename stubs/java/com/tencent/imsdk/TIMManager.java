// Stands in for the IM SDK's entry point: an in-process messaging service with sign-in.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_USER_SIG = 70001;

    private static final TIMManager instance = new TIMManager();

    /** Every identifier's conversations, keyed by type and peer; kept across logins like a service would. */
    private final Map<String, Map<String, TIMConversation>> registry = new HashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    /** Signs in; an empty identifier or user sig is refused with ERR_USER_SIG. Answers on the main thread. */
    public void login(final String identifier, String userSig, final TIMCallBack callBack) {
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            post(() -> callBack.onError(ERR_USER_SIG, "user sig is empty"));
            return;
        }
        loginUser = identifier;
        post(callBack::onSuccess);
    }

    public void logout(final TIMCallBack callBack) {
        loginUser = null;
        if (callBack != null) {
            post(callBack::onSuccess);
        }
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** The logged-in user's conversation with peer, created on first use; null when nobody is logged in. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String user = loginUser;
        return user == null ? null : conversationOf(user, type, peer);
    }

    /** The logged-in user's conversations that hold at least one message. */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        Map<String, TIMConversation> own = loginUser == null ? null : registry.get(loginUser);
        if (own != null) {
            for (TIMConversation conversation : own.values()) {
                if (!conversation.isEmpty()) {
                    list.add(conversation);
                }
            }
        }
        return list;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The service's push path: stores a text message from sender for receiver in receiver's
     * conversation (type, peer), unread. When receiver is the logged-in user, the message
     * listeners are told on the main thread. For a one-to-one message peer is the sender; for a
     * group message it is the group id.
     */
    public TIMMessage deliver(String receiver, TIMConversationType type, String peer, String sender, String text) {
        final TIMMessage msg = new TIMMessage();
        msg.setText(text);
        conversationOf(receiver, type, peer).add(msg, sender);
        if (receiver.equals(loginUser)) {
            post(() -> {
                for (TIMMessageListener listener : listeners) {
                    listener.onNewMessages(Collections.singletonList(msg));
                }
            });
        }
        return msg;
    }

    private synchronized TIMConversation conversationOf(String owner, TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = registry.get(owner);
        if (own == null) {
            own = new HashMap<>();
            registry.put(owner, own);
        }
        String key = type + ":" + peer;
        TIMConversation conversation = own.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(owner, type, peer);
            own.put(key, conversation);
        }
        return conversation;
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
