// Stand-in for the platform's DragRowGridToGridEventArgs: rows dragged from one entry grid to another (where they come from, where they go).
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;

public class DragRowGridToGridEventArgs {
    /** The entry the rows leave and the rows' indexes in it (filled from the client's map). */
    public static class FromDragRowInfo {
        private String entryKey;
        private List<Integer> rowIndexs = new ArrayList<>();

        public String getEntryKey() {
            return entryKey;
        }

        public void setEntryKey(String entryKey) {
            this.entryKey = entryKey;
        }

        public List<Integer> getRowIndexs() {
            return rowIndexs;
        }

        public void setRowIndexs(List<Integer> rowIndexs) {
            this.rowIndexs = rowIndexs;
        }
    }

    /** The entry the rows go to and the target row in it (-1: the end). */
    public static class ToDragRowInfo {
        private String entryKey;
        private int rowIndex = -1;

        public String getEntryKey() {
            return entryKey;
        }

        public void setEntryKey(String entryKey) {
            this.entryKey = entryKey;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }
    }
}
