/*
 * Fixed-size LRU cache. The access-ordered LinkedHashMap moves each read entry to the newest end,
 * and a put that goes past maxSize evicts the least recently used entry. All methods synchronize
 * on the cache.
 */
package album.folder;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K,V>{

	private LinkedHashMap<K, V> map;
	private int maxSize;

	public LruCache(int maxSize) {
		this.maxSize = maxSize;
		// Sized so that maxSize entries fit without a resize: maxSize 30 gives 41.
		int capacity = (int) Math.ceil(maxSize / 0.75f) + 1;
		map = new LinkedHashMap<K, V>(capacity, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > LruCache.this.maxSize;
			};
		};
	}
	
	public synchronized void clear() {
		map.clear();
	}
	
	public synchronized V get(K key){
		return map.get(key);
	}
	
	public synchronized void put(K key,V bitmap){
		map.put(key, bitmap);
	}
	
	public synchronized void remove(K key){
		map.remove(key);
	}

}
