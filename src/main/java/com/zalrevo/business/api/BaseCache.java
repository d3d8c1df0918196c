/*
 * Base for typed caches: each subclass names its entity class and how to clear, and all of them
 * share the single DbUtil instance.
 */
package com.zalrevo.business.api;

public abstract class BaseCache<T> {
    protected abstract Class<T> getThisClass();

    public DbUtil dbUtil = DbUtil.getInstance();

    public abstract void clearCache();
}
