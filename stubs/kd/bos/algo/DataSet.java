// Stand-in for the platform's DataSet: a closable sequence of Rows.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {
    @Override
    void close();
}
