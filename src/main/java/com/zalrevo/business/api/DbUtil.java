/*
 * Wraps a single xUtils DbManager for one database file and turns each operation's exceptions into
 * Bugly log entries. As a result, callers get null, or no change at all, when an operation fails.
 * A nested holder class creates the instance when it loads, and getInstance rebuilds it only if
 * the static field is null. A cached thread pool runs the tasks passed to run, which BaseListCache
 * uses for its deferred saves.
 */
package com.zalrevo.business.api;

import com.tencent.bugly.crashreport.BuglyLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;
import org.xutils.ex.DbException;

public class DbUtil {
    /**
     * Holder class: its static field is created once, when the JVM first initialises this nested
     * class.
     */
    private static class DbUtilsInstance {
        private static DbUtil instance = new DbUtil();
    }

    private static DbUtil instance = DbUtilsInstance.instance;

    private final String DB_NAME = "tuo_jian_xutil.db";
    private final int DB_VERSION = 1;
    /**
     * The database name and version together decide which file and schema version DbManagerImpl
     * opens.
     */
    private DbManager.DaoConfig mdbConfig = new DbManager.DaoConfig().setDbName(DB_NAME).setDbVersion(DB_VERSION);
    private DbManager mDbManager = DbManagerImpl.getInstance(mdbConfig);

    /**
     * A cached pool starts threads as needed and reuses idle ones, so submitted tasks may run
     * concurrently and in any order.
     */
    private ExecutorService msExecutor = Executors.newCachedThreadPool();

    public static DbUtil getInstance() {
        if (instance == null) {
            // Assigns both static fields, so the holder and this class keep pointing at the same
            // object.
            instance = DbUtilsInstance.instance = new DbUtil();
        }
        return instance;
    }

    public DbManager getDbManager() {
        return mDbManager;
    }

    private DbUtil() {
    }

    public void delete(Object entry) {
        if (entry != null) {
            try {
                mDbManager.delete(entry);
            } catch (Exception e) {
                BuglyLog.e(TAG(), "delete error:" + e.getMessage());
            }
        } else {
            BuglyLog.e(TAG(), "delete NULL");
        }
    }

    /**
     * Returns null both when the table has no rows and when the query fails; callers cannot tell
     * the two apart.
     */
    public <T> T selectFrist(Class<T> clazz) {
        T t = null;
        try {
            t = mDbManager.selector(clazz).findFirst();
        } catch (Exception e) {
            BuglyLog.e(TAG(), "select first error:" + e.getMessage());
        }

        if (t == null) {
            BuglyLog.w(TAG(), "select first is null");
        }
        return t;
    }

    /**
     * Null here means the query threw; an empty result is passed through as returned by the
     * selector.
     */
    public <T> List<T> selectAll(Class<T> clazz) {
        List<T> tList = null;
        try {
            tList = mDbManager.selector(clazz).findAll();
        } catch (Exception e) {
            BuglyLog.e(TAG(), "select all error:" + e.getMessage());
        }

        if (tList == null) {
            BuglyLog.w(TAG(), "select all is null");
        }
        return tList;
    }

    public <T> T selectById(Class<T> clazz, Object idValue) {
        T t = null;
        try {
            t = mDbManager.findById(clazz, idValue);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "select by id error:" + e.getMessage());
        }

        if (t == null) {
            BuglyLog.w(TAG(), "select by id is null");
        }
        return t;
    }

    /**
     * Matches rows whose column equals the value exactly, using the "=" operator.
     */
    public <T> List<T> selectByColumn(Class<T> clazz, String columnName, Object idValue) {
        List<T> tList = null;
        try {
            tList = mDbManager.selector(clazz).where(columnName, "=", idValue).findAll();
        } catch (Exception e) {
            BuglyLog.e(TAG(), "select by id error:" + e.getMessage());
        }

        if (tList == null) {
            BuglyLog.w(TAG(), "select by id is null");
        }
        return tList;
    }

    public <T> void deleteById(Class<T> clazz, Object idValue) {
        try {
            mDbManager.deleteById(clazz, idValue);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "delete by id error:" + e.getMessage());
        }
    }

    /**
     * Deletes every row of the entity's table but keeps the table itself, unlike dropTable.
     */
    public <T> void clearTable(Class<T> clazz) {
        try {
            mDbManager.delete(clazz);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "clear table error:" + e.getMessage());
        }
    }

    public <T> void dropTable(Class<T> clazz) {
        try {
            mDbManager.dropTable(clazz);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "drop table error:" + e.getMessage());
        }
    }

    public void saveOrUpdate(Object entry) {
        try {
            mDbManager.saveOrUpdate(entry);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "save or update error:" + e.getMessage());
        }
    }

    /**
     * Accepts a single entity or a list of them, as BaseListCache passes a List here, and writes
     * generated ids back onto the saved objects.
     */
    public void saveBindingId(Object entry) {
        try {
            mDbManager.saveBindingId(entry);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "save bingding id error:" + e.getMessage());
        }
    }

    public void replace(Object entry) {
        try {
            mDbManager.replace(entry);
        } catch (Exception e) {
            BuglyLog.e(TAG(), "replace error:" + e.getMessage());
        }
    }

    /**
     * Catches only DbException, so other runtime exceptions reach the caller, unlike the other
     * wrappers here.
     */
    public void update(Object entry, String... properties) {
        try {
            mDbManager.update(entry, properties);
        } catch (DbException e) {
            BuglyLog.e(TAG(), "update entry error:" + e.getMessage());
        }
    }

    /**
     * Uses the runtime class's simple name as the log tag.
     */
    private String TAG() {
        return getClass().getSimpleName();
    }

    /**
     * Returns at once; the task runs later on a pool thread, which is why BaseListCache checks its
     * save counter before writing.
     */
    public void run(Runnable task) {
        msExecutor.execute(task);
    }
}
