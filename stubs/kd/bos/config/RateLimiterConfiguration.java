// Stand-in for the platform's RateLimiterConfiguration: limits read from System properties, with defaults.
package kd.bos.config;

public class RateLimiterConfiguration {
    public static final String LARGE_TEXT_POST_LIMIT_SIZE = "bos.largetext.post.limitsize";
    private static final RateLimiterConfiguration instance = new RateLimiterConfiguration();

    public static RateLimiterConfiguration get() {
        return instance;
    }

    public int getLargeTextPostLimitSize() {
        return Integer.parseInt(System.getProperty(LARGE_TEXT_POST_LIMIT_SIZE, String.valueOf(20 * 1024 * 1024)));
    }
}
