// Stand-in for the platform's CacheConfigInfo: size, timeout and store settings of a local cache; the in-memory stand-in caches do not evict, so only the store type is kept.
package kd.bos.cache;

public class CacheConfigInfo {
    private EhcacheStoreType storeType = EhcacheStoreType.Heap;

    public void setMaxItemSize(int maxItemSize) {
    }

    public void setMaxMemSize(int maxMemSize) {
    }

    public void setTimeout(int timeout) {
    }

    public void setTimeToLive(boolean timeToLive) {
    }

    public EhcacheStoreType getStoreType() {
        return storeType;
    }

    public void setStoreType(EhcacheStoreType storeType) {
        this.storeType = storeType;
    }
}
