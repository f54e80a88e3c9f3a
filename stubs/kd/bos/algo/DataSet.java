// Stand-in for the platform's DataSet: a closable sequence of Rows, read once with hasNext/next or iterated.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    @Override
    void close();
}
