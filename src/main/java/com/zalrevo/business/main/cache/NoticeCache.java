/*
 * Caches notices for the logged-in user. getList loads them from the database by userId when the
 * in-memory list is empty, and setList stamps incoming notices with that id, saves them and
 * reloads.
 */
package com.zalrevo.business.main.cache;

import com.zalrevo.business.api.BaseListCache;
import com.zalrevo.business.main.data.Notice;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 消息缓存
 */
public class NoticeCache extends BaseListCache<Notice> {

    public static NoticeCache getInstance(){
        return NoticeCache.NoticeCacheInnerClass.instance;
    }
    private static class NoticeCacheInnerClass{
        private static final NoticeCache instance = new NoticeCache();
    }

    @Override
    protected Class<Notice> getThisClass() {
        return Notice.class;
    }

    @Override
    public List<Notice> getList() {
        // An empty list counts as not loaded, so an empty result is queried again on each call; a
        // failed or null query leaves an empty list rather than null.
        if(mList==null||mList.isEmpty()){
            List<Notice> list = null;
            try {
                list = dbUtil.getDbManager().selector(getThisClass()).where("userId", "=", UserCache.getInstance().getEntry().getUserId()).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            if(list != null){
                mList = list;
            }else {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
            }
        }
        return mList;
    }


    public List<Notice> updateReadList(List<Notice> notices) {
        if(notices != null && !notices.isEmpty() && !mList.isEmpty()){
            for(Notice notice : notices){
            }
        }
        return notices;
    }

    /**
     * 设置为新数据
     * @param cacheList
     */
    @Override
    public void setList(List<Notice> cacheList) {
        int userId = UserCache.getInstance().getEntry().getUserId();
        if(cacheList != null && !cacheList.isEmpty()){
            for(Notice notice : cacheList){
                notice.setUserId(userId);
            }
            dbUtil.saveOrUpdate(cacheList);
            // Clearing forces getList to reload, so memory then holds every stored notice of this
            // user, not only the ones passed in; a null or empty list changes nothing.
            mList.clear();
            getList();
        }
    }
}
