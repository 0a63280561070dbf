package app.cache;

import java.util.Collection;

/**
 * Deprecated, so new caching code should not build on this contract.
 */
@Deprecated
public interface Cache<K, V> {
    /**
     * Put the specified V to the cache for the given K.
     */
    boolean put(K k, V v);

    /**
     * Try to get the V via the given K from the cache.
     */
    V get(K k);

    /**
     * Remove the cached V for the given K.
     */
    V remove(K k);

    /**
     * Try to retrieve keys of the cache.
     */
    Collection<K> keys();
}
