// Stand-in for the platform's TreeEntryProp: a tree entry, whose rows are linked to their parent row by "pid" (the parent's "id"); works out subtrees and siblings by row index.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class TreeEntryProp extends EntryProp {
    public static final String ID = "id";
    public static final String PARENT_ID = "pid";

    public TreeEntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    /** The given row indexes together with the indexes of all their descendant rows, ascending. */
    public static int[] getTreeEntrySubRowsByIndexs(DynamicObjectCollection rows, int[] indexs) {
        TreeSet<Integer> result = new TreeSet<>();
        List<Object> frontier = new ArrayList<>();
        for (int index : indexs) {
            if (index >= 0 && index < rows.size() && result.add(index)) {
                frontier.add(rows.get(index).get(ID));
            }
        }
        while (!frontier.isEmpty()) {
            List<Object> next = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                Object pid = row.get(PARENT_ID);
                if (pid != null && containsId(frontier, pid) && result.add(i)) {
                    next.add(row.get(ID));
                }
            }
            frontier = next;
        }
        int[] out = new int[result.size()];
        int i = 0;
        for (Integer index : result) {
            out[i++] = index;
        }
        return out;
    }

    /** True when the given rows and the target row all have the same parent row. */
    public static boolean isHasSameParentNode(DynamicObjectCollection rows, int[] indexs, int toIndex) {
        if (toIndex < 0 || toIndex >= rows.size()) {
            return false;
        }
        Object parent = rows.get(toIndex).get(PARENT_ID);
        for (int index : indexs) {
            if (index < 0 || index >= rows.size() || !sameId(parent, rows.get(index).get(PARENT_ID))) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsId(List<Object> ids, Object id) {
        for (Object candidate : ids) {
            if (sameId(candidate, id)) {
                return true;
            }
        }
        return false;
    }

    /** Ids compare by value; numbers of different classes compare by their long value; null and 0 both mean "no parent". */
    private static boolean sameId(Object a, Object b) {
        if (isEmptyId(a) || isEmptyId(b)) {
            return isEmptyId(a) && isEmptyId(b);
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b) || a.toString().equals(b.toString());
    }

    private static boolean isEmptyId(Object id) {
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0L) || "".equals(id)
                || "0".equals(id);
    }
}
