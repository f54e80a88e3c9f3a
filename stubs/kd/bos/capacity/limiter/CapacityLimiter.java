// Stand-in for the platform's CapacityLimiter: refuses amounts over the scene limit when the scene is enabled and rejects.
package kd.bos.capacity.limiter;

public class CapacityLimiter {
    public static void limit(CapacityScene scene, long amount, String key) {
        if (scene.isEnabled() && scene.isReject() && amount > scene.getLimit()) {
            throw new IllegalStateException(scene.getName() + ": " + amount + " > " + scene.getLimit());
        }
    }
}
