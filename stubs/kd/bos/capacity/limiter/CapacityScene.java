// Stand-in for the platform's CapacityScene: a named capacity scene with its limit and switches.
package kd.bos.capacity.limiter;

public class CapacityScene {
    private final String id;
    private final String name;
    private final int limit;
    private final boolean enabled;
    private final boolean logged;
    private final boolean reject;

    public CapacityScene(String id, String name, int limit, boolean enabled, boolean logged, boolean reject) {
        this.id = id;
        this.name = name;
        this.limit = limit;
        this.enabled = enabled;
        this.logged = logged;
        this.reject = reject;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public int getLimit() { return limit; }
    public boolean isEnabled() { return enabled; }
    public boolean isLogged() { return logged; }
    public boolean isReject() { return reject; }
}
