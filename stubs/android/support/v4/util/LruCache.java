// Stands in for the Android support library (class android.support.v4.util.LruCache), written from the
// app's calls. It is the framework's LruCache; c() is the name the app overrides for sizeOf(), b() and a()
// the names it calls for get() and put().
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(K key, V value) {
        return c(key, value);
    }

    public int c(K key, V value) {
        return 1;
    }

    public final V b(K key) {
        return get(key);
    }

    public final V a(K key, V value) {
        return put(key, value);
    }
}
