package com.milero.sdk.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Several values per key over a source map. Every access goes through the source's
 * get/put/remove, so a subclass's source can normalize keys.
 */
public class ValueMap<K, V> {
    public final Map<K, List<V>> source;

    public ValueMap(Map<K, List<V>> source) {
        this.source = source;
    }

    public void add(K key, V value) {
        List<V> values = source.get(key);
        if (values == null) {
            values = new ArrayList<>();
            source.put(key, values);
        }
        values.add(value);
    }

    /** Replaces all values of the key with this one. */
    public void set(K key, V value) {
        source.remove(key);
        add(key, value);
    }

    /** The first value of the key, or null. */
    public V getValue(K key) {
        List<V> values = source.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<V> getValues(K key) {
        return source.get(key);
    }

    public Set<K> keySet() {
        return source.keySet();
    }
}
