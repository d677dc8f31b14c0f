package com.belbelio.eclipse.toolkit.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generic Least Recently Used Cache Map
 *
 * @param <K> the type
 * @param <V> the value
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
    /**
     * the max entries
     */
    private final int mMaxEntries;

    /**
     * constructs the LRU cache
     *
     * @param maxEntries the max entries
     */
    public LRUCache(int maxEntries) {
        // Access order makes get move an entry to the end, so the eldest entry is the least
        // recently used.
        super(16, 0.75f, true);
        this.mMaxEntries = maxEntries;
    }

    /* (non-Javadoc)
     * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Runs after each insert and evicts one eldest entry once size exceeds the limit.
        return size() > this.mMaxEntries;
    }
}
