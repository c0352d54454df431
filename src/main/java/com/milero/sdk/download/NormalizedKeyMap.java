/*
 * Multi-value map from string keys to lists of objects, in which a null key and an empty key name
 * the same entry. The backing LinkedHashMap keeps insertion order and normalizes the key in put,
 * containsKey, get and remove. A lookup with null therefore finds values stored under "", and a
 * lookup with "" finds values stored under null.
 */
package com.milero.sdk.download;

import android.text.TextUtils;

import com.milero.sdk.util.ValueMap;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 重写put/containsKey/get/remove,空key统一为空字符串
 */
public class NormalizedKeyMap extends ValueMap<String,Object> {
    public NormalizedKeyMap() {
        super(new LinkedHashMap<String, List<Object>>() {
            @Override
            public List<Object> put(String k, List<Object> v) {
                //规范化传入的key
                k = normalizeKey(k);
                return super.put(k, v);
            }

            @Override
            public boolean containsKey(Object k) {
                // A non-string key is matched by its toString text.
                return super.containsKey(normalizeKey(k == null ? null : k.toString()));
            }

            @Override
            public List<Object> get(Object k) {
                return super.get(normalizeKey(k == null ? null : k.toString()));
            }

            @Override
            public List<Object> remove(Object k) {
                return super.remove(normalizeKey(k == null ? null : k.toString()));
            }
        });
    }

    //key为空时返回空字符串,否则原样返回
    public static String normalizeKey(String k) {
        return TextUtils.isEmpty(k) ? "" : k;
    }
}
