// Stand-in for the platform's CacheConfigInfo: size, timeout and store settings of a local cache (recorded; the in-memory stand-in does not evict).
package kd.bos.cache;

public class CacheConfigInfo {
    private int maxItemSize;
    private int maxMemSize;
    private int timeout;
    private boolean timeToLive;
    private EhcacheStoreType storeType = EhcacheStoreType.Heap;

    public int getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public int getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isTimeToLive() {
        return timeToLive;
    }

    /** true: the timeout counts from when an entry was written; false: from its last access. */
    public void setTimeToLive(boolean timeToLive) {
        this.timeToLive = timeToLive;
    }

    public EhcacheStoreType getStoreType() {
        return storeType;
    }

    public void setStoreType(EhcacheStoreType storeType) {
        this.storeType = storeType;
    }
}
