package com.tencent.qcloud.timchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.model.UserInfoProvider;

/**
 * Set-up of the chat module by the app: its context, the action of its chat notifications, where
 * chat users come from and which activity shows a chat.
 */
public class ImInit {
    /** Broadcast action of a tapped chat notification, set by the app. */
    public static String CHAT_NOTIFY_RECEIVER;
    private static Context context;
    private static final ImInit instance = new ImInit();

    private UserInfoProvider userInfoProvider;
    private String newChatActivity;

    public static void init(Context context) {
        ImInit.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static void setChatNotifyReceiver(String action) {
        CHAT_NOTIFY_RECEIVER = action;
    }

    public static ImInit getInstance() {
        return instance;
    }

    public void setUserInfoProvider(UserInfoProvider userInfoProvider) {
        this.userInfoProvider = userInfoProvider;
    }

    public UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    /** Class name of the activity navToChat starts. */
    public void setNewChatActivity(String className) {
        this.newChatActivity = className;
    }

    /**
     * Opens the chat with identify (a user's IM identifier or a group id) in the app's chat
     * activity, under the extras "identify" and "type". A chat activity already on top gets the
     * intent through onNewIntent.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent()
                .setClassName(context, instance.newChatActivity)
                .putExtra("identify", identify)
                .putExtra("type", type)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
