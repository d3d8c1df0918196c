/*
 * Maps a chat contact to rows of the chat_user table through xUtils column annotations and exposes
 * its account, credential, nickname, avatar and phone through the ImChatUser getters. Equality
 * prefers the numeric id and falls back to the chat account.
 */
package com.zalrevo.business.main.data;

import android.text.TextUtils;

import com.tencent.qcloud.timchat.model.ImChatUser;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "chat_user")
public class ChatUser implements ImChatUser {



    @Column(autoGen=false,isId=true,name="cId")
    public int userId;
    @Column(name="chatUserName")
    public String chatAccount;
    @Column(name="chatPassword")
    public String usersig;
    @Column(name="nickname")
    public String nickName;
    @Column(name="avatar")
    public String avatar;
    @Column(name="phone")
    public String phone;
    @Column(name = "isFollow")
    public boolean isFollow;
    /**
     * content carries no column annotation, unlike the fields above.
     */
    public String content;


    @Override
    public String getImUserName() {
        return chatAccount;
    }

    @Override
    public String getImUserPsw() {
        // A null usersig becomes an empty string, so getImUserPsw never returns null.
        return (usersig == null) ? "" : usersig;
    }

    @Override
    public String getImNickName() {
        return nickName;
    }

    @Override
    public String getImUserAvatar() {
        return avatar;
    }


    @Override
    public String getImPhone() {
        return phone;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ChatUser) {
            // Zero counts as an unset id. For example, ids 5 and 5 are equal, while ids 0 and 5
            // fall through to the account comparison.
            if (userId != 0 && ((ChatUser) obj).userId != 0) {
                return userId == ((ChatUser) obj).userId;
            }
            if(!TextUtils.isEmpty(chatAccount)){
                return chatAccount.equals(((ChatUser) obj).chatAccount);
            }
        }
        // Reached when the other object is not a ChatUser, or no id pair or account is usable;
        // identity then decides.
        return super.equals(obj);
    }
}
