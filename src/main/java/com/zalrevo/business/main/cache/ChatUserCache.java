/*
 * Keeps an in-memory list of chat users mirrored into the local database, plus a login user
 * derived from UserCache. Lookups by id or chat account scan the list and, on a miss, ask the
 * server through requestStoreUser. The answer reaches the list through addToCacheList on the main
 * thread. The first time each account is served from the cache, a background refresh is also
 * started, tracked in requestFirstSet. addToCacheList is the shared write path for every setter
 * and server answer.
 */
package com.zalrevo.business.main.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.zalrevo.business.api.BaseListCache;
import com.zalrevo.business.api.UserService;
import com.zalrevo.business.main.data.ChatUser;
import com.zalrevo.business.main.data.User;
import com.zalrevo.business.main.data.UserInfo;
import com.zalrevo.business.main.request.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

/**
 * des:缓存用户信息
 */
public class ChatUserCache extends BaseListCache<ChatUser> {

    /**
     * Holds the chat accounts already refreshed from the server; an account in this set is not
     * requested again on a cache hit.
     */
    private Set<String> requestFirstSet = new HashSet<>();
    /**
     * Kept apart from mList; if it is null or has an empty IM name, getLoginUser rebuilds it.
     */
    private ChatUser loginUser;

    /**
     * 用户信息缓存单例，只需获取同一个实例即可
     * @return
     */
    public static ChatUserCache getInstance(){
       return ChatUserCacheInnerClass.instance;
    }

    private static class ChatUserCacheInnerClass{
        private static final ChatUserCache instance = new ChatUserCache();
    }

    /**
     * 获取当前登录用户,优先使用内存中的,失败再去数据库查
     * @return
     */
    public ChatUser getLoginUser() {
        // A blank ChatUser is stored first, so a logged-out user or a failed query returns a
        // non-null but empty user, and the next call tries again.
        if(loginUser==null||TextUtils.isEmpty(loginUser.getImUserName())) {
            loginUser = new ChatUser();
            UserInfo entry = UserCache.getInstance().getEntry();
            if(!entry.isLogin()){
                return loginUser;
            }
            try {
                // Looks up the row whose cId column equals the logged-in user's id; with no row,
                // setLoginUser builds the user from UserInfo and also caches and saves it.
                ChatUser chatUser = dbUtil.getDbManager().selector(ChatUser.class).where("cId", "=", entry.getUserId()).findFirst();
                if(chatUser!=null){
                    loginUser = chatUser;
                }else{
                    setLoginUser(entry);
                }
            } catch (Exception e) {
                Log.e("dbUtil","select by id error:"+e.getMessage());
            }
        }
        return loginUser;
    }
    /**
     * 设置当前登录用户
     * @param loginUser
     */
    public void setLoginUser(ChatUser loginUser) {
        this.loginUser = loginUser;
        addToCacheList(loginUser);
    }
    /**
     * 设置当前登录用户
     * @param user
     */
    public void setLoginUser(User user) {
        loginUser = new ChatUser();
        loginUser.avatar = user.avatar;
        loginUser.nickName = user.nickname;
        loginUser.userId = user.userId;
        loginUser.chatAccount = user.chatAccount;
        loginUser.usersig = user.chatPwd;
        addToCacheList(loginUser);
    }
    /**
     * 设置当前登录用户
     * @param user
     */
    public void setLoginUser(UserInfo user) {
        loginUser = new ChatUser();
        loginUser.avatar = user.getAvatar();
        loginUser.nickName = user.getNickname();
        loginUser.userId = user.getUserId();
        if(user.getUserInfoCommon()!=null){
            loginUser.chatAccount = user.getUserInfoCommon().getChatAccount();
            loginUser.usersig = user.getUserInfoCommon().getChatPwd();
        }
        addToCacheList(loginUser);
    }

    /**
     * 根据用户ID获取对应的用户信息，在缓存中查找，找不到则异步去服务器拉取并返回null
     * 建议使用{@link #getUser(String, DataResponse)} 异步方式获取和使用
     * @param userId
     * @return
     */
    public ChatUser getUser(int userId){
        for (int i=0; i<mList.size(); i++){
            if(userId==mList.get(i).userId){
                return checkAndRequestFirst(mList.get(i));
            }
        }
        // On a miss the request is sent with a null id when userId is zero or negative; null is
        // returned now, and a later call can find the fetched user.
        requestStoreUser(null,userId<=0? null:userId,null);
        return null;
    }

    /**
     * 根据用户ChatAccount获取对应的用户信息，在缓存中查找，找不到则异步去服务器拉取并返回null
     * @param chatAccount
     * @return
     */
    public ChatUser getUser(String chatAccount){
        if(chatAccount == null) return null;
        for (int i=0; i<mList.size(); i++){
            if(chatAccount.equals(mList.get(i).getImUserName())){
                return checkAndRequestFirst(mList.get(i));
            }
        }
        requestStoreUser(chatAccount,null,null);
        return null;
    }

    /**
     * 根据用户ChatAccount获取对应的用户信息，在缓存中查找，找到则直接回调，找不到则异步方式去服务器拉取
     * @param chatAccount
     * @return
     */
    public ChatUser getUser(String chatAccount,DataResponse response){
        // A null account gets onError synchronously. On a hit the callback also runs before this
        // method returns. On a miss null is returned and the callback runs later on the main
        // thread.
        if(chatAccount == null){
            response.onError("用户未开通聊天服务");
            return null;
        }
        for (int i=0; i<mList.size(); i++){
            if(chatAccount.equals(mList.get(i).getImUserName())){
                ChatUser chatUser = checkAndRequestFirst(mList.get(i));
                response.onResponse(chatUser);
                return chatUser;
            }
        }
        requestStoreUser(chatAccount,null,response);
        return null;
    }

    /**
     * 每个账号首次从缓存取出时向服务器请求一次最新信息
     */
    public ChatUser checkAndRequestFirst(ChatUser chatUser){
        // Example: the first hit for an account adds it to the set and fires one background
        // request; later hits return the cached entry with no request.
        if(!requestFirstSet.contains(chatUser.chatAccount)){
            requestFirstSet.add(chatUser.chatAccount);
            requestStoreUser(chatUser.chatAccount,chatUser.userId <=0? null: chatUser.userId,null);
        }
        return chatUser;
    }

    /**
     * 请求服务器获取用户信息，缓存，回调
     * @param responseBack
     */
    @SuppressLint("CheckResult")
    private void requestStoreUser(String chatAccount, Integer userId, final DataResponse responseBack){
        // Sends the current user's id along with the target id or account, with an empty account
        // sent as null. The request runs on the io scheduler and results are handled on the main
        // thread, where mList is changed.
        RetrofitManager.INSTANCE.getRetrofit().create(UserService.class).chatUser(UserCache.getInstance().getEntry().getUserId(),userId,TextUtils.isEmpty(chatAccount)?null:chatAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatUser>() {
                    @Override
                    public void accept(ChatUser response) throws Exception {
                        // Marking the account here means a user fetched after a miss is not
                        // fetched again on its first cache hit.
                        requestFirstSet.add(response.chatAccount);
                        addToCacheList(response);
                        if(responseBack == null) return;
                        if(response != null){
                            responseBack.onSuccess();
                            responseBack.onResponse(response);
                        }else{
                            responseBack.onError("用户未开通聊天服务");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors leave the cache unchanged and are reported only when a callback
                        // was given.
                        if(responseBack == null) return;
                        responseBack.onError("用户未开通聊天服务");
                    }
                });
    }

    @Override
    protected Class<ChatUser> getThisClass() {
        return ChatUser.class;
    }

    /**
     * 加入缓存，并存入数据库
     * @param chatUser
     */
    @Override
    public synchronized void addToCacheList(ChatUser chatUser) {
        // Which entry counts as the same user depends on ChatUser.equals. A server copy of the
        // login user with an empty usersig keeps the signature already held.
        if(chatUser == null) return;
        if(chatUser.equals(loginUser)&&TextUtils.isEmpty(chatUser.usersig)) {
            chatUser.usersig = loginUser.usersig;
        }
        // Removing and then adding moves an updated user to the end and keeps a single entry per
        // equal user.
        if(mList.contains(chatUser)){
            mList.remove(chatUser);
        }
        mList.add(chatUser);
        dbUtil.saveOrUpdate(chatUser);
    }

    @Override
    public void clearCache() {
        // Dropping loginUser makes the next getLoginUser rebuild it from UserCache and the
        // database.
        super.clearCache();
        loginUser = null;
    }
}
