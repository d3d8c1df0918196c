package com.tencent.qcloud.timchat.model;

import java.util.List;

/**
 * Told by a UserInfoProvider when users asked for in a batch have been loaded.
 */
public interface ImRequestListener {
    void onResponse(List<ImChatUser> users);
}
