// Stand-in for the platform's ListDataSet (in-memory DataSet): rows already read, held as arrays under named columns.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListDataSet implements DataSet {
    private final String[] columns;
    private final List<Object[]> rows;

    public ListDataSet(String[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = new ArrayList<>(rows);
    }

    private int indexOf(String field) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(field)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no field " + field + " in data set");
    }

    @Override
    public Iterator<Row> iterator() {
        final Iterator<Object[]> it = rows.iterator();
        return new Iterator<Row>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Row next() {
                final Object[] values = it.next();
                return new Row() {
                    public Object get(int index) {
                        return values[index];
                    }

                    public Object get(String field) {
                        return values[indexOf(field)];
                    }

                    public String getString(String field) {
                        Object v = get(field);
                        return v == null ? null : v.toString();
                    }
                };
            }
        };
    }

    @Override
    public void close() {
        rows.clear();
    }
}
