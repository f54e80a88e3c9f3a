// Stand-in for the platform's ListDataSet (in-memory DataSet): rows already read, held as arrays under named columns; next() walks them once.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import com.google.common.collect.Iterators;

public class ListDataSet implements DataSet {
    private final String[] columns;
    private final List<Object[]> rows;
    /** Position of the next row handed out by next(). */
    private int cursor;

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
        return Iterators.transform(rows.iterator(), ArrayRow::new);
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new ArrayRow(rows.get(cursor++));
    }

    private final class ArrayRow implements Row {
        private final Object[] values;

        ArrayRow(Object[] values) {
            this.values = values;
        }

        public Object get(int index) {
            return values[index];
        }

        public Object get(String field) {
            return values[indexOf(field)];
        }

        public String getString(int index) {
            return Objects.toString(values[index], null);
        }

        public String getString(String field) {
            return Objects.toString(values[indexOf(field)], null);
        }
    }

    @Override
    public void close() {
        rows.clear();
    }
}
