// Stands in for the IM SDK's message (text messages only).
package com.tencent.imsdk;

public class TIMMessage {
    private String text;
    private String sender;
    private TIMConversation conversation;
    private long timestamp;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** Seconds since the epoch at which the service stored the message. */
    public long getTimestamp() {
        return timestamp;
    }

    /** True when the owner of the conversation holding this message sent it. */
    public boolean isSelf() {
        return conversation != null && conversation.getOwner().equals(sender);
    }

    void stored(TIMConversation conversation, String sender) {
        this.conversation = conversation;
        this.sender = sender;
        this.timestamp = System.currentTimeMillis() / 1000;
    }
}
