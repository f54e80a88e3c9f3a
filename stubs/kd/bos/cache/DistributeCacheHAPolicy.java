// Stand-in for the platform's DistributeCacheHAPolicy: the high-availability options of a distributed cache; the in-process cache has nothing to configure.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy() {
    }
}
