/*
 * Cache front that runs every get and put under one ReentrantLock and persists entries through
 * SqliteCache. Both methods first turn the caller key into the package-scoped hashed form from
 * cacheKey, so rows are stored and found by that form only. When the cache is disabled, get
 * returns null and put returns the entry without writing it.
 */
package com.milero.sdk.cache;

import android.content.Context;

import com.milero.sdk.db.AbstractStore;
import com.milero.sdk.db.Criteria;
import com.milero.sdk.util.Store;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 缓存
 */
public class LockedCache extends BaseCache {
    public Lock lock;
    public AbstractStore<CacheEntry> delegate;
    public boolean enabled;

    public LockedCache(Context context) {
        super(context);
        lock = new ReentrantLock();
        enabled = true;
        delegate = new SqliteCache(context);
    }

    /**
     * 缓存是否启用
     */
    public Store<CacheEntry> setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public CacheEntry get(String key) {
        lock.lock();
        CacheEntry result = null;
        key = cacheKey(key);
        try {
            if (!enabled) {
                return result;
            }else{
                // This matches rows whose key column equals the hashed key. If several rows match,
                // the first one the store returns is used.
                String sql = new Criteria("key", Criteria.Operator.EQUAL, key).build();
                List<CacheEntry> list = delegate.find(sql, null, null, null);
                if (list.size() > 0) {
                    result = list.get(0);
                }
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    @Override
    public CacheEntry put(String key, CacheEntry entity) {
        lock.lock();
        key = cacheKey(key);
        try {
            if (!enabled) {
                return entity;
            }
            // The entry's key is overwritten with the hashed form, so a later get with the same
            // raw key builds the same criteria and finds this row.
            entity.setKey(key);
            delegate.replace(entity);
        }finally {
            lock.unlock();
        }
        return entity;
    }
}
