// Stand-in for the platform's RateLimiterConfiguration: limits read from System properties, with defaults.
package kd.bos.config;

public class RateLimiterConfiguration {
    public static final String LARGE_TEXT_POST_LIMIT_SIZE = "bos.largetext.post.limitsize";
    public static final String BASEDATA_F7_SELROW_LIMIT = "bos.bdf7.selrow.limit";
    private static final RateLimiterConfiguration instance = new RateLimiterConfiguration();

    public static RateLimiterConfiguration get() {
        return instance;
    }

    public int getLargeTextPostLimitSize() {
        return Integer.parseInt(System.getProperty(LARGE_TEXT_POST_LIMIT_SIZE, String.valueOf(20 * 1024 * 1024)));
    }

    /** The most rows a basedata F7 may return selected; 0 or less: no limit (default 10000). */
    public int getBaseDataF7SelRowLimit() {
        return Integer.parseInt(System.getProperty(BASEDATA_F7_SELROW_LIMIT, "10000"));
    }
}
