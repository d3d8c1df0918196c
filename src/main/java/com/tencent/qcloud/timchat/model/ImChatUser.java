package com.tencent.qcloud.timchat.model;

/**
 * A chat user as the app describes it to the chat module: IM identifier, user sig, nickname,
 * avatar and phone.
 */
public interface ImChatUser {
    String getImUserName();

    String getImUserPsw();

    String getImNickName();

    String getImUserAvatar();

    String getImPhone();
}
