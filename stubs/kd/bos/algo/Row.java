// Stand-in for the platform's Row: one row of a DataSet, read by column index or (case-insensitive) column name.
package kd.bos.algo;

public interface Row {
    Object get(int index);

    Object get(String field);

    String getString(int index);

    String getString(String field);
}
