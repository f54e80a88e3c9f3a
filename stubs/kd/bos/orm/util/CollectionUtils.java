// Stand-in for the platform's CollectionUtils (kd.bos.orm.util): emptiness check of a collection.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
