// Stand-in for the platform's EhcacheStoreType: where a local cache keeps its entries (all stand-in caches keep them in memory).
package kd.bos.cache;

public enum EhcacheStoreType {
    Heap,
    Disk
}
