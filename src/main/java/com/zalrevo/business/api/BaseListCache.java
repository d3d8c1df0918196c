/*
 * Keeps a list of T in memory, loaded lazily from the whole table and written back by clearing the
 * table and then saving a snapshot on DbUtil's executor. A save counter lets only the newest
 * pending write run, and clearCache bumps it to cancel any write still waiting. Subclasses can
 * load data by overriding asyncGetList and report back through DataResponse.
 */
package com.zalrevo.business.api;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListCache<T> extends BaseCache<T> {

    protected List<T> mList;
    private int saves;

    protected BaseListCache() {
        mList = new ArrayList<>();
        getList();
    }

    public List<T> getList() {
        // An empty list counts as not loaded, so an empty table is queried again on every call.
        if (mList == null || mList.isEmpty()) {
            List<T> list = dbUtil.selectAll(getThisClass());
            if (list != null) {
                mList = list;
            } else {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
            }
        }

        return mList;
    }

    public List<T> getList(final DataResponse response) {
        getList();
        // The base asyncGetList does nothing, so the response is never called here unless a
        // subclass overrides it.
        if (mList.isEmpty()) {
            asyncGetList(response);
        } else {
            response.onSuccess();
        }
        return mList;
    }

    public void asyncGetList(DataResponse response) {

    }

    public synchronized void setList(List<T> list, boolean isSerial) {
        if (isSerial) {
            if (list == null) {
                mList.clear();
            } else {
                // Adopts the caller's list object itself, so later changes the caller makes to it
                // show up in the cache.
                mList = list;
            }

            saveList();
        } else {
            setList(list);
        }
    }

    /**
     * The table is cleared on the calling thread, but a copy of the list is written later on the
     * executor. A read right after may see an empty table. A later save or clear supersedes a copy
     * not yet written.
     */
    public synchronized void saveList() {
        dbUtil.clearTable(getThisClass());
        final List<T> list = new ArrayList<>(mList);
        // Example: the first save sets saves to 1 and queues save 1; if a second save makes it 2
        // before that task runs, task 1 sees 1 != 2 and skips writing.
        final int save = ++saves;
        dbUtil.run(new Runnable() {
            @Override
            public void run() {
                // Locking on the cache keeps the check and the write from interleaving with a
                // newer saveList or clearCache.
                synchronized (BaseListCache.this) {
                    if (save == saves) {
                        dbUtil.saveBindingId(list);
                    }
                }
            }
        });
    }

    public void updateList(T entity) {
        dbUtil.replace(entity);
    }

    public synchronized void addToCacheList(T entity) {
        if (entity == null) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            T t = mList.get(i);
            // Duplicates are detected with equals; the element already in the list stays, but the
            // database row is updated from the new entity.
            if (t.equals(entity)) {
                dbUtil.saveOrUpdate(entity);
                return;
            }
        }
        mList.add(entity);
        dbUtil.saveOrUpdate(entity);
    }

    public synchronized void setList(List<T> list) {
        if (mList == null) {
            getList();
        }
        if (list != null) {
            // The non-serial form appends to the current list rather than replacing it, and does
            // not drop repeated elements.
            mList.addAll(list);
            saveList();
        }
    }

    @Override
    public synchronized void clearCache() {
        // Bumping the counter makes any queued save skip its write, so it cannot restore rows
        // after the clear.
        saves++;
        dbUtil.clearTable(getThisClass());
        mList.clear();
    }

    public interface DataResponse {
        void onSuccess();

        void onError(Object errorMsg);

        void onResponse(Object response);
    }
}
