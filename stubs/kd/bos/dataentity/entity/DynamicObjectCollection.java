// Stand-in for the platform's DynamicObjectCollection: the rows of an entry, with their item type and the object holding them.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Rows added to a collection whose parent is a DynamicObject get that object as their parent.
 *
 * Paged entries: when the host gives the collection all of the entry's rows as a row source, the
 * collection holds only a window of them, starting at getStartRowIndex(); fetchEntryRows writes
 * the window (with its added and removed rows) back to the source and loads another one. Without
 * a source the collection holds every row and starts at 0.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private transient DynamicObjectType dynamicObjectType;
    private transient Object parent;
    private transient List<DynamicObject> rowSource;
    private int startRowIndex;
    private int loadedCount;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.dynamicObjectType = dynamicObjectType;
        this.parent = parent;
    }

    /** A collection over the given rows; the rows keep their own parent. */
    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent, List<DynamicObject> rows) {
        this(dynamicObjectType, parent);
        super.addAll(rows);
    }

    /** The item type; a collection made without one answers the type of its first row. */
    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType != null || isEmpty() ? dynamicObjectType : get(0).getDynamicObjectType();
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** The top object above this collection: the parent's parent... up to an object without one. */
    public DynamicObject getRootEntity() {
        Object p = parent;
        DynamicObject root = null;
        while (p instanceof DynamicObject) {
            root = (DynamicObject) p;
            p = root.getParent();
        }
        return root;
    }

    /** A new row of the item type, added at the end. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(dynamicObjectType);
        add(row);
        return row;
    }

    /** Makes the parent of this collection the row's parent. */
    protected void adopt(DynamicObject row) {
        if (row != null && parent instanceof DynamicObject) {
            row.setParent(parent);
        }
    }

    @Override
    public boolean add(DynamicObject row) {
        adopt(row);
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        adopt(row);
        super.add(index, row);
    }

    @Override
    public DynamicObject set(int index, DynamicObject row) {
        adopt(row);
        return super.set(index, row);
    }

    @Override
    public boolean addAll(Collection<? extends DynamicObject> rows) {
        for (DynamicObject row : rows) {
            adopt(row);
        }
        return super.addAll(rows);
    }

    @Override
    public boolean addAll(int index, Collection<? extends DynamicObject> rows) {
        for (DynamicObject row : rows) {
            adopt(row);
        }
        return super.addAll(index, rows);
    }

    /** The absolute index of the first row held (0 unless the entry is paged). */
    public int getStartRowIndex() {
        return startRowIndex;
    }

    /**
     * Makes the collection a window over all of the entry's rows (the rows the database would
     * hold); the window starts empty at row 0 until fetchEntryRows loads one.
     */
    public void setRowSource(List<DynamicObject> rows) {
        this.rowSource = new ArrayList<>(rows);
        this.startRowIndex = 0;
        this.loadedCount = 0;
        super.clear();
    }

    public boolean isPaged() {
        return rowSource != null;
    }

    /** All rows of the entry: the source with the current window in place, or the rows held. */
    public int getEntryRowCount() {
        return rowSource == null ? size() : rowSource.size() - loadedCount + size();
    }

    /**
     * Loads count rows from absolute row start into the collection, after writing the current
     * window back to the row source. Without a source every row is held already and nothing is
     * loaded.
     */
    public void fetchEntryRows(int start, int count) {
        if (rowSource == null) {
            return;
        }
        List<DynamicObject> window = rowSource.subList(startRowIndex, startRowIndex + loadedCount);
        window.clear();
        window.addAll(this);
        int from = Math.max(0, Math.min(start, rowSource.size()));
        int to = Math.min(rowSource.size(), from + Math.max(count, 0));
        super.clear();
        addAll(rowSource.subList(from, to));
        startRowIndex = from;
        loadedCount = to - from;
    }
}
