/*
 * Caches renovation progress entries for the logged-in user using the same pattern as NoticeCache:
 * the list is loaded lazily from the database and replaced through setList. updateReadList flags
 * incoming entries that the cache already holds.
 */
package com.zalrevo.business.main.cache;

import com.zalrevo.business.api.BaseListCache;
import com.zalrevo.business.main.data.RenovateProgress;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 装修信息缓存
 */
public class RenovateProgressCache extends BaseListCache<RenovateProgress> {

    public static RenovateProgressCache getInstance(){
        return RenovateProgressCache.RenovateProgressInnerClass.instance;
    }
    private static class RenovateProgressInnerClass{
        private static final RenovateProgressCache instance = new RenovateProgressCache();
    }

    @Override
    protected Class<RenovateProgress> getThisClass() {
        return RenovateProgress.class;
    }

    @Override
    public List<RenovateProgress> getList() {
        // An empty list counts as not loaded, so queries repeat until a row exists; on DbException
        // or a null result the list becomes empty, never null.
        if(mList==null||mList.isEmpty()){
            List<RenovateProgress> list = null;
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


    /**
     * 已在缓存中的条目标记为已读
     */
    public List<RenovateProgress> updateReadList(List<RenovateProgress> renovateProgresss) {
        // Compares against mList as it stands, using RenovateProgress.equals, without loading from
        // the database. Example: if the cache holds A and the input is A and B, A is marked read
        // and B is left as is. The same list is returned, changed in place.
        if(renovateProgresss != null && !renovateProgresss.isEmpty() && !mList.isEmpty()){
            for(RenovateProgress renovateProgress : renovateProgresss){
                if(mList.contains(renovateProgress)) renovateProgress.setRead(true);
            }
        }
        return renovateProgresss;
    }

    /**
     * 设置为新数据
     * @param cacheList
     */
    @Override
    public void setList(List<RenovateProgress> cacheList) {
        int userId = UserCache.getInstance().getEntry().getUserId();
        if(cacheList != null && !cacheList.isEmpty()){
            for(RenovateProgress renovateProgress : cacheList){
                renovateProgress.setUserId(userId);
            }
            dbUtil.saveOrUpdate(cacheList);
            // Clearing forces getList to reload, so afterwards memory holds every stored row for
            // this user; null or empty input is ignored.
            mList.clear();
            getList();
        }
    }
}
