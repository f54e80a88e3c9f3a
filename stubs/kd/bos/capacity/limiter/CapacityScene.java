// Stand-in for the platform's CapacityScene: a named capacity scene with its limit and switches (id and logging are not used here).
package kd.bos.capacity.limiter;

public class CapacityScene {
    private final String name;
    private final int limit;
    private final boolean enabled;
    private final boolean reject;

    public CapacityScene(String id, String name, int limit, boolean enabled, boolean logged, boolean reject) {
        this.name = name;
        this.limit = limit;
        this.enabled = enabled;
        this.reject = reject;
    }

    public String getName() { return name; }
    public int getLimit() { return limit; }
    public boolean isEnabled() { return enabled; }
    public boolean isReject() { return reject; }
}
