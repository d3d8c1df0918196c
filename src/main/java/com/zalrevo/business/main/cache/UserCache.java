/*
 * Holds the logged-in user's UserInfo in memory and persists it under one key through
 * CacheDoubleUtils. Each save also rebuilds ChatUserCache's login user from it.
 */
package com.zalrevo.business.main.cache;

import android.text.TextUtils;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.zalrevo.business.main.data.UserInfo;

/**
 * @decs: 用户信息缓存
 */
public class UserCache {

    private static final String USER_INFO_CACHE_TAG = "userInfo";

    /**
     * 当前用户信息
     */
    private UserInfo entry;

    /**
     * 获取单例
     * @return
     */
    public static UserCache getInstance(){
        return UserInfoCacheInnerClass.instance;
    }

    private static class UserInfoCacheInnerClass{
        private static final UserCache instance = new UserCache();
    }

    /**
     * 保存用户信息到缓存中
     */
    public void saveEntry(){
        CacheDoubleUtils.getInstance().put(USER_INFO_CACHE_TAG, entry);
        ChatUserCache.getInstance().setLoginUser(getEntry());
    }

    /**
     * 设置用户信息，新信息没有token时沿用原有token
     * @param entry
     */
    public void setEntry(UserInfo entry){
        // entry must not be null. Example: if the stored token is "abc" and the new info has none,
        // the new info gets "abc" before it is saved.
        if(this.entry != null&&!TextUtils.isEmpty(this.entry.getToken())&&TextUtils.isEmpty(entry.getToken())) {
            entry.setToken(this.entry.getToken());
        }
        this.entry = entry;
        saveEntry();
    }

    /**
     * 从缓存中获取当前登陆用户信息
     * 内存中没有已登录的用户信息时，从 CacheDoubleUtils 缓存中读取
     * @return
     */
    public UserInfo getEntry(){
        // A logged-out entry is treated like a missing one and read again from storage; with
        // nothing stored, an empty UserInfo is returned, so callers always get a non-null value.
        if(entry == null||!entry.isLogin()){
             entry = CacheDoubleUtils.getInstance().getParcelable(USER_INFO_CACHE_TAG, UserInfo.CREATOR, new UserInfo());
        }
        return entry;
    }

    /**
     * 判断用户是否处于登陆状态
     * @return
     */
    public static boolean isLogin(){
        return UserCache.getInstance().getEntry().isLogin();
    }

    /**
     * 清除登陆用户信息缓存
     */
    public void clearCache() {
        // Clears only this cache; ChatUserCache keeps its login user until its own clearCache
        // runs.
        entry = null;
        CacheDoubleUtils.getInstance().remove(USER_INFO_CACHE_TAG);
    }
}
