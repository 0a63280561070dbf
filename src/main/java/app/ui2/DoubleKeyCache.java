/*
 * Caches values under a pair of keys with two levels of concurrent maps: the outer map is keyed by
 * the first key and holds, per first key, an inner map from the second key to the value. put
 * creates the inner map on the first write for a key.
 */
package app.ui2;

import java.util.concurrent.ConcurrentHashMap;

class DoubleKeyCache<K1, K2, V> {

    private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> cache = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

    public DoubleKeyCache() {
    }

    /**
     * Returns null when either level has no entry. A null k1 makes ConcurrentHashMap.get throw
     * NullPointerException, while put silently ignores any null argument.
     */
    public V get(K1 k1, K2 k2) {
        ConcurrentHashMap<K2, V> secondMap = cache.get(k1);
        if (secondMap == null) {
            return null;
        }

        return secondMap.get(k2);
    }

    public void put(K1 k1, K2 k2, V v) {
        if (k1 == null || k2 == null || v == null) {
            return;
        }

        if (cache.containsKey(k1)) {
            ConcurrentHashMap<K2, V> secondMap = cache.get(k1);
            if (secondMap != null) {
                secondMap.put(k2, v);
            } else {
                secondMap = new ConcurrentHashMap<K2, V>();
                secondMap.put(k2, v);
                cache.put(k1, secondMap);
            }
        } else {
            ConcurrentHashMap<K2, V> secondMap = new ConcurrentHashMap<K2, V>();
            secondMap.put(k2, v);

            cache.put(k1, secondMap);
        }
    }
}
