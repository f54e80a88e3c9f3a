// Stand-in for the platform's SortUtil: reorders a list of keys after the order of another list.
package kd.bos.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SortUtil {
    private SortUtil() {
    }

    /**
     * A copy of list in which the elements also found in orderKeys take the places such elements
     * had, in orderKeys' order; the other elements keep their places. For example orderKeys
     * [c, a] and list [a, x, c] give [c, x, a].
     */
    public static <T> List<T> sortListByKeys(List<T> orderKeys, List<T> list) {
        Set<T> inList = new HashSet<>(list);
        List<T> ordered = new ArrayList<>();
        for (T key : orderKeys) {
            if (inList.contains(key) && !ordered.contains(key)) {
                ordered.add(key);
            }
        }
        Set<T> moved = new HashSet<>(ordered);
        Iterator<T> next = ordered.iterator();
        List<T> result = new ArrayList<>(list.size());
        for (T item : list) {
            result.add(moved.contains(item) && next.hasNext() ? next.next() : item);
        }
        return result;
    }
}
