// Stands in for the IM SDK's conversation: one user's message history with a peer or a group.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final String owner;
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    private long unread;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    String getOwner() {
        return owner;
    }

    /**
     * Sends a text message as the logged-in user. A one-to-one message is also stored for the
     * peer, unread; a group message stays in the sender's own history (groups have no member list
     * here).
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        final TIMManager manager = TIMManager.getInstance();
        if (!owner.equals(manager.getLoginUser())) {
            manager.post(() -> callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        add(msg, owner);
        if (type == TIMConversationType.C2C) {
            manager.deliver(peer, type, owner, owner, msg.getText());
        }
        manager.post(() -> callBack.onSuccess(msg));
    }

    /**
     * Answers at once from the stored history: up to count messages older than lastMsg (or the
     * newest ones when lastMsg is null), oldest first.
     */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> result;
        synchronized (this) {
            int end = lastMsg == null ? messages.size() : Math.max(messages.indexOf(lastMsg), 0);
            result = new ArrayList<>(messages.subList(Math.max(end - count, 0), end));
        }
        callBack.onSuccess(result);
    }

    /** Backs TIMConversationExt.getUnreadMessageNum. */
    public synchronized long unreadCount() {
        return unread;
    }

    /** Backs TIMConversationExt.setReadMessage: everything up to and including upTo (all when null) is read. */
    public synchronized void markRead(TIMMessage upTo) {
        unread = 0;
        if (upTo != null) {
            for (int i = messages.indexOf(upTo) + 1; i < messages.size(); i++) {
                if (!messages.get(i).isSelf()) {
                    unread++;
                }
            }
        }
    }

    synchronized void add(TIMMessage msg, String sender) {
        msg.stored(this, sender);
        messages.add(msg);
        if (!msg.isSelf()) {
            unread++;
        }
    }

    synchronized boolean isEmpty() {
        return messages.isEmpty();
    }
}
