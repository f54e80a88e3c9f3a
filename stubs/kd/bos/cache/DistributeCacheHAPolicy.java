// Stand-in for the platform's DistributeCacheHAPolicy: the high-availability options of a distributed cache; the in-process cache has nothing to configure.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy() {
    }

    /** The two HA switches of the platform's policy; the in-process cache ignores them. */
    public DistributeCacheHAPolicy(boolean first, boolean second) {
    }
}
