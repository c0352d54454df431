/*
 * Base for cache stores that scopes each caller key to the running app by appending the package
 * name, then passing the result through Crypto.hash.
 */
package com.milero.sdk.cache;

import android.content.Context;

import com.milero.sdk.util.Crypto;
import com.milero.sdk.util.Store;

public abstract class BaseCache implements Store<CacheEntry> {
    public Context context;

    public BaseCache(Context context) {
        this.context = context;
    }

    // 结合包名生成缓存key
    public String cacheKey(String key) {
        return Crypto.hash(key + context.getApplicationInfo().packageName);
    }
}
