/*
 * Checks the client descriptions that data grid columns build and the rows a bind event assembles
 * for them. Each column gets a key, an upper-cased caption and a visibility list. createColumn
 * turns the column into a map whose vi entry is a bit mask of the states named in that list. The
 * row builder from DataGridBindDataEvent keys each row by the columns' data indexes.
 */
package kd.bos.form.control.grid;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.grid.column.DataGridColumn;
import kd.bos.form.control.grid.column.OperationDataGridColumn;
import kd.bos.form.control.grid.column.PictureDataGridColumn;
import kd.bos.form.control.grid.column.TextDataGridColumn;
import kd.bos.form.control.grid.events.DataGridBindDataEvent;
import kd.bos.form.operatecol.OperationColItem;

/** Data grid columns. */
public class DataGridColumnTest {

    /**
     * Generic, so each column type comes back with its own setters available.
     */
    private static <T extends DataGridColumn> T column(T column, String key, String visible) {
        column.setKey(key);
        column.setCaption(new LocaleString(key.toUpperCase()));
        column.setVisible(visible);
        return column;
    }

    private static OperationColItem item(String key, String op) {
        OperationColItem item = new OperationColItem();
        item.setKey(key);
        item.setName(new LocaleString(key));
        item.setOperationKey(op);
        return item;
    }

    @Test
    public void columnsDescribeThemselvesAndRowsAreBuiltByDataIndex() {
        TextDataGridColumn name = column(new TextDataGridColumn(), "entry.name", "new,edit");
        PictureDataGridColumn pic = column(new PictureDataGridColumn(), "pic", null);
        pic.setFontSize(14);
        OperationDataGridColumn op = column(new OperationDataGridColumn(), "op", "view,audit");
        op.setOperationColItems(Arrays.asList(item("edit", "modify"), item("del", "delete")));

        Map<String, Object> text = name.createColumn();
        // createColumn keeps a fixed key order, which the test checks by comparing it as a list.
        assertEquals(Arrays.asList("dataIndex", "header", "editor", "w", "vi", "text-align", "fc", "bc", "fs"),
                Arrays.asList(text.keySet().toArray()));
        // Dots in the key become underscores in the data index, so entry.name gives entry_name.
        assertEquals("entry_name", text.get("dataIndex"));
        assertEquals("ENTRY.NAME", ((LocaleString) text.get("header")).getDefaultItem());
        assertEquals(Collections.singletonMap("type", "text"), text.get("editor"));
        // new and edit map to bits 0x01 and 0x02, so the mask is 3; the font size defaults to 12.
        assertEquals(0x01 | 0x02, text.get("vi"));
        assertEquals(12, text.get("fs"));

        Map<String, Object> picture = pic.createColumn();
        assertEquals(Collections.singletonMap("type", "picture"), picture.get("editor"));
        // 63 sets all six low bits.
        assertEquals(63, picture.get("vi"), "no visibility given: visible in every state");
        assertEquals(14, picture.get("fs"));

        Map<String, Object> operate = op.createColumn();
        Map<?, ?> editor = (Map<?, ?>) operate.get("editor");
        assertEquals("operate", editor.get("type"));
        Map<?, ?> del = (Map<?, ?>) ((List<?>) editor.get("opr")).get(1);
        // Each operation item becomes a map of id, name, operation key and fc, in that order.
        assertEquals(Arrays.asList("id", "name", "opk", "fc"), Arrays.asList(del.keySet().toArray()));
        assertEquals("del", del.get("id"));
        assertEquals("delete", del.get("opk"));
        // view and audit map to bits 0x04 and 0x20, giving 36.
        assertEquals(0x04 | 0x20, operate.get("vi"));

        DataGridBindDataEvent bind = new DataGridBindDataEvent(this, Arrays.<DataGridColumn>asList(name, pic, op));
        DataGridRowBuilder rows = bind.getDataGridRowBuilder();
        // Values for keys with no column, such as nocol, are left out. Each row holds every
        // column's data index, with null where no value was set.
        Map<String, Object> first = rows.setValue("entry.name", "Ann").setValue("pic", "a.png").setValue("nocol", 1).build();
        bind.getData().add(first);
        // The second row starts empty: Ann's pic does not carry over once build has been called.
        bind.getData().add(rows.setValue("entry.name", "Bob").build());
        assertEquals("[{entry_name=Ann, pic=a.png, op=null}, {entry_name=Bob, pic=null, op=null}]", bind.getData().toString());
    }

    @Test
    public void visibilityMaskRules() {
        TextDataGridColumn col = column(new TextDataGridColumn(), "c", "");
        assertEquals(0, col.getVisibleValue(), "an empty list: visible nowhere");
        // list states: default or lookup imply init
        col.setVisible("default,view");
        // default adds 0x08 alongside view's 0x04, giving 12; lookup alone gives 0x08.
        assertEquals(0x04 | 0x08, col.getVisibleValue());
        col.setVisible("lookup");
        assertEquals(0x08, col.getVisibleValue());
        // an invisible control sends 0 whatever its list says
        col.setVisible("new");
        // setInvisible overrides the list: the vi sent is 0, although new alone would set a bit.
        col.setInvisible(true);
        assertEquals(0, col.createColumn().get("vi"));
    }
}
