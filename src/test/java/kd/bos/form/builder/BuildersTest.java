/*
 * Checks that client action builders turn their settings into payloads with short keys and queue
 * them on the view's ClientViewProxy. Grid-bound builders queue an action keyed by the control,
 * while the style builder queues a form-level updateControlMetadata. Each test opens demo_form
 * with grid and btnok controls and clears the proxy, so only the builders' actions are counted.
 */
package kd.bos.form.builder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.report.CellStyle;
import kd.bos.entity.report.RowStyle;
import kd.bos.form.ClientActions;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.testing.TestHost;

/** Client action builders. */
@SuppressWarnings("unchecked")
public class BuildersTest {
    private ClientViewProxy proxy;

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        proxy = TestHost.proxy(TestHost.open("demo_form", TestHost.control("grid"), TestHost.control("btnok")));
        // Drops the actions queued while opening, so indexes below start at the builders' actions.
        proxy.clear();
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void buildersSendTheirPayloadsToTheControl() {
        // Column, row key and operation keys become colId, rowKey and opks in one hideOperateItems
        // call on grid.
        ClientActions.createHideOpItemBuilder().setColumn("op").setRowKey(2)
                .setOperationKeys(Arrays.asList("del", "copy")).invokeControlMethod(proxy, "grid");
        // Back color, fore color and font size become bc, fc and fs.
        ClientActions.createControlStyleBuilder().setBackColor("#fff").setForeColor("#000").setFontSize(14)
                .build(proxy, "btnok");

        List<ClientAction> actions = proxy.getActions();
        assertEquals(2, actions.size());
        assertEquals("hideOperateItems", actions.get(0).getMethod());
        assertEquals("grid", actions.get(0).getKey());
        assertEquals(map("colId", "op", "rowKey", 2, "opks", Arrays.asList("del", "copy")), actions.get(0).getArgs().get(0));
        // the style builder queues a form action: [control key, properties]
        assertEquals(ClientActions.updateControlMetadata, actions.get(1).getMethod());
        assertNull(actions.get(1).getKey());
        assertEquals(Arrays.asList("btnok", map("bc", "#fff", "fc", "#000", "fs", 14)), actions.get(1).getArgs().get(0));
    }

    /**
     * Builds a RowStyle covering the given rows; a null color or size is passed through as null.
     */
    private static RowStyle rowStyle(String backColor, Integer fontSize, Integer... rows) {
        RowStyle style = new RowStyle();
        style.setRows(Arrays.asList(rows));
        style.setBackColor(backColor);
        style.setFontSize(fontSize);
        return style;
    }

    @Test
    public void rowStylesAreListedPerBuildAndMergedByEqualStyle() {
        ListRowStyleBuilder rows = ClientActions.createRowStyleBuilder();
        rows.setRows(new int[] { 0, 1 }).setBackColor("red").buildStyle().build();
        rows.setField("qty").setFontSize(16).buildStyle().setRows(new int[] { 3 });
        rows.invokeControlMethod(proxy, "grid");
        List<Map<String, Object>> sent = (List<Map<String, Object>>) proxy.getActions().get(0).getArgs().get(0);
        assertEquals("setRowStyle", proxy.getActions().get(0).getMethod());
        assertEquals(1, sent.size(), "what is not built yet is not sent");
        // The rows go out as the same int array that was set, under key r.
        assertArrayEquals(new int[] { 0, 1 }, (int[]) sent.get(0).get("r"));
        assertEquals(map("bc", "red"), sent.get(0).get("s"));

        proxy.clear();
        // addAll skips the null entry and merges styles with equal settings. The two red styles
        // give one entry with rows 1, 2 and 5, and size 20 stays alone with row 3.
        ClientActions.createRowStyleBuilder().addAll(Arrays.asList(rowStyle("red", null, 1, 2), null,
                rowStyle(null, 20, 3), rowStyle("red", null, 5))).invokeControlMethod(proxy, "grid");
        List<Map<String, Object>> merged = (List<Map<String, Object>>) proxy.getActions().get(0).getArgs().get(0);
        assertEquals(2, merged.size());
        // The loop accepts either order of the two merged entries, checking each by its style.
        for (Map<String, Object> entry : merged) {
            assertEquals(map("bc", "red").equals(entry.get("s")) ? Arrays.asList(1, 2, 5) : Collections.singletonList(3),
                    entry.get("r"));
        }

        // A cell style goes out as row r, column c and style s, with the fore color under fc.
        CellStyle cell = new CellStyle();
        cell.setRow(4);
        cell.setColumnKey("price");
        cell.setForeColor("blue");
        proxy.clear();
        ClientActions.createCellStyle().addAll(Collections.singletonList(cell)).invokeControlMethod(proxy, "grid");
        assertEquals("setCellStyle", proxy.getActions().get(0).getMethod());
        assertEquals(Collections.singletonList(map("r", 4, "c", "price", "s", map("fc", "blue"))),
                proxy.getActions().get(0).getArgs().get(0));
    }
}
