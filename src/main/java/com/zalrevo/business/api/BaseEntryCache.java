/*
 * Keeps one entity of type T in memory, backed by the first row of its table, and creates a fresh
 * instance when that table has no rows. Saving replaces the whole table with the current entity;
 * subclasses merge incoming values into it by overriding compareAndChangeEntry.
 */
package com.zalrevo.business.api;

public abstract class BaseEntryCache<T> extends BaseCache<T> {

    protected T mEntry;

    protected BaseEntryCache() {
        // Runs before the subclass's fields are initialised, so a subclass's getThisClass must not
        // depend on its own fields.
        getEntry();
    }

    public T getEntry() {
        if (mEntry == null) {
            mEntry = dbUtil.selectFrist(getThisClass());
            if (mEntry == null) {
                mEntry = newThisEntry();
            }
        }

        return mEntry;
    }

    /**
     * With isSerial true the given object itself becomes the entry; with false it is only merged
     * into the current one.
     */
    public void setEntry(T entry, boolean isSerial) {
        if (isSerial) {
            this.mEntry = entry;
            saveEntry();
        } else {
            setEntry(entry);
        }
    }

    public void saveEntry() {
        dbUtil.clearTable(getThisClass());
        dbUtil.saveBindingId(mEntry);
    }

    public void setEntry(T entry) {
        if (mEntry == null) {
            getEntry();
        }

        // A null entry changes nothing and writes nothing.
        if (entry != null) {
            compareAndChangeEntry(entry);
            saveEntry();
        }

    }

    public void updateEntry(T entry, String... updateColumnNames) {
        if (entry != null) {
            compareAndChangeEntry(entry);
            // Writes the passed entry rather than mEntry, and only the named columns.
            dbUtil.update(entry, updateColumnNames);
        }
    }

    protected void compareAndChangeEntry(T entry) {

    }

    protected T newThisEntry() {
        try {
            // Needs an accessible no-argument constructor; on failure this returns null, so
            // getEntry will query the table again on its next call.
            return getThisClass().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void clearCache() {
        dbUtil.clearTable(getThisClass());
        mEntry = newThisEntry();
    }
}
