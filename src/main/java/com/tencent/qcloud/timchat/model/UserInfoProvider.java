package com.tencent.qcloud.timchat.model;

import java.util.ArrayList;

/**
 * The app's source of chat users for the module. The name "##user_self" asks for the logged-in
 * user.
 */
public abstract class UserInfoProvider {
    public abstract ImChatUser getUserInfo(String userName);

    public abstract void getUserInfo(ArrayList<String> userName, ImRequestListener listener);
}
