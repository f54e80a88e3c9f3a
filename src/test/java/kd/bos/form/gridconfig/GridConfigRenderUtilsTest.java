/*
 * Checks that the entry grid's column layout sent to the client follows the form's client
 * metadata, reshaped by the user's stored grid settings. clientMeta stores five columns for the
 * form in TestHost, and row builds stored settings rows. columns turns the arguments of the last
 * recorded updateGridColumnMetaData call into a short string, so each test compares whole layouts
 * in one assert. The first test runs stored settings, the ide_gridconfig dialog and its setConfig
 * and reset callbacks in sequence. The second covers the freeze list, initially hidden fields, the
 * status bits in vi and metadata with no grid.
 */
package kd.bos.form.gridconfig;

import static kd.bos.form.control.EntryGridTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.testing.TestHost;
import kd.bos.userconfig.GridConfigDAO;

/** Column layout: the grid's columns from its client metadata under the user's stored settings. */
public class GridConfigRenderUtilsTest {

    @BeforeEach
    public void setUp() {
        // Clears stored grid settings, metadata and recorded calls, so one test's state can't
        // change another's expected layout.
        TestHost.reset();
    }

    /**
     * With vi 0 or below the column holds only dataIndex, like rk and seq, which every expected
     * layout keeps first and untouched. With vi above 0 it also gets vi, an upper-cased zh_CN
     * header and the given width string.
     */
    static Map<String, Object> col(String key, int vi, String width) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("dataIndex", key);
        if (vi > 0) {
            c.put("vi", vi);
            c.put("header", Collections.singletonMap("zh_CN", key.toUpperCase()));
            c.put("w", Collections.singletonMap("zh_CN", width));
        }
        return c;
    }

    /** The form's client metadata: the entry grid with the columns rk, seq, name, amount, material. */
    static void clientMeta(int amountVi) {
        Map<String, Object> grid = new LinkedHashMap<>();
        grid.put("id", ENTRY);
        // amount's vi comes from the caller so the second test can pass other status bits. The
        // widths "120.5px" and "30%" feed the width checks on the dialog's rows.
        grid.put("columns", Arrays.asList(col("rk", 0, null), col("seq", 0, null), col("name", 15, "120.5px"),
                col("amount", amountVi, "30%"), col("material", 15, "80px")));
        Map<String, Object> panel = Collections.singletonMap("items", Collections.singletonList(grid));
        // The grid sits two levels down (items, then a panel's items), so the layout code has to
        // search nested items to find ENTRY.
        TestHost.metadata().putClientFormMeta(FORM, SerializationUtils.toJsonString(Collections.singletonMap("items",
                Collections.singletonList(panel))));
    }

    static GridConfigurationRow row(String key, boolean hide) {
        // Only the field key and the hide flag matter to these tests; the other constructor
        // arguments are left null or 0.
        GridConfigurationRow r = new GridConfigurationRow(null, 0, null, key);
        r.setHide(hide);
        return r;
    }

    /** The columns of the last updateGridColumnMetaData, as "key" or "key:vi". */
    static String columns(IFormView view) {
        StringBuilder sb = new StringBuilder();
        // Expects at least one recorded updateGridColumnMetaData call; the last test checks for
        // none with last directly rather than through this helper.
        Map<?, ?> meta = (Map<?, ?>) last(view, "updateGridColumnMetaData", null).getArgs().get(0);
        for (Object c : (List<?>) meta.get("columns")) {
            Map<?, ?> col = (Map<?, ?>) c;
            // For example, a column with vi 0 and isFixed true renders as "name:0*", and one with
            // no vi key and no isFixed renders as just "material".
            sb.append(col.get("dataIndex")).append(col.containsKey("vi") ? ":" + col.get("vi") : "")
                    .append(Boolean.TRUE.equals(col.get("isFixed")) ? "*" : "").append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void columnsFollowTheStoredSettingsAndTheGridConfigFormWritesNewOnes() {
        // A vi of 15 gives amount the same visibility as name and material.
        clientMeta(15);
        // Settings that place only "name", which is already first, leave the metadata order
        // unchanged.
        new GridConfigDAO().saveGridConfig(FORM, ENTRY, Collections.singletonList(row("name", false)));
        assertEquals("rk seq name amount material", columns(open(new EntryGrid())), "unplaced columns keep the metadata order");
        new GridConfigDAO().saveGridConfig(FORM, ENTRY, Arrays.asList(row("material", false), row("name", true)));
        IFormView view = open(new EntryGrid());
        // Placed columns come first in stored order, and amount, which isn't placed, follows them.
        // The hidden name is sent with vi 0, while visible placed columns go without a vi key.
        assertEquals("rk seq material name:0 amount", columns(view));

        EntryGrid grid = view.getControl(ENTRY);
        // Opens the grid settings dialog. Its custom params carry the current rows as gridConfig
        // and the metadata's own rows as resetGridConfig.
        grid.listFieldsControl(null);
        FormShowParameter shown = ((FormView) view).getShownForms().get(0);
        assertEquals("ide_gridconfig", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        List<GridConfigurationRow> offered = SerializationUtils.fromJsonStringToList(
                (String) shown.getCustomParam("gridConfig"), GridConfigurationRow.class);
        // The offered rows are the stored ones with the unplaced amount appended last, and name
        // keeps its hidden flag.
        assertEquals(Arrays.asList("material", "name", "amount"), keys(offered));
        assertTrue(offered.get(1).isHide());
        // A percentage width can't be turned into pixels, so colWidth stays 0. The pixel width
        // 120.5px is cut to 120.
        assertEquals(0, offered.get(2).getColWidth(), "a percentage width is not taken");
        List<GridConfigurationRow> metadataRows = SerializationUtils.fromJsonStringToList(
                (String) shown.getCustomParam("resetGridConfig"), GridConfigurationRow.class);
        assertEquals(120, metadataRows.get(0).getColWidth(), "120.5px gives 120");

        // the user reorders in ide_gridconfig and closes it: the page's callback stores the order and binds again
        Map<String, Object> result = new HashMap<>();
        // setConfig makes the page's close callback save the posted rows as the stored settings
        // and send the layout again.
        result.put("action", "setConfig");
        result.put("gridConfigKey", ENTRY);
        result.put("gridConfig", SerializationUtils.toJsonString(Arrays.asList(row("amount", false), row("name", false),
                row("material", true))));
        ((FormView) view).fireClosedCallBack(shown.getCloseCallBack(), result);
        assertEquals(Arrays.asList("amount", "name", "material"), keys(new GridConfigDAO().getGridConfig(FORM, ENTRY)));
        assertEquals("rk seq amount name material:0", columns(view));
        // Clearing the recorded calls proves that the next layout comes from updateView and not
        // from the callback's earlier call.
        TestHost.proxy(view).clear();
        view.updateView(ENTRY);
        assertEquals("rk seq amount name material:0", columns(view));

        // "reset" drops the stored settings and sends the metadata's own
        result.put("action", "reset");
        ((FormView) view).fireClosedCallBack(shown.getCloseCallBack(), result);
        // reset deletes the stored rows, so getGridConfig returns an empty list.
        assertTrue(new GridConfigDAO().getGridConfig(FORM, ENTRY).isEmpty());
        // With no settings, every column is sent with its metadata vi, 15 here.
        assertEquals("rk seq name:15 amount:15 material:15", columns(view));
    }

    static List<String> keys(List<GridConfigurationRow> rows) {
        List<String> keys = new ArrayList<>();
        for (GridConfigurationRow r : rows) {
            keys.add(r.getFieldKey());
        }
        return keys;
    }

    @Test
    public void freezeListFreezesUpToItsLastColumnAndStatusBitsHideColumns() {
        // 8 | 1 | 4 gives amount vi 13, which lacks the bit of value 2 that the other columns' 15
        // has. The EDIT check below drops only amount.
        clientMeta(8 | 1 | 4);
        EntryGrid design = new EntryGrid();
        List<Map<String, String>> freeze = new ArrayList<>();
        // Only amount is marked frozen; the expected layout freezes name too, since it comes
        // before amount, but not material after it.
        for (String[] f : new String[][] { { "name", "false" }, { "amount", "true" }, { "material", "false" } }) {
            Map<String, String> m = new HashMap<>();
            m.put("freezelistkey", f[0]);
            m.put("isfreeze", f[1]);
            freeze.add(m);
        }
        design.setFreezeList(freeze);
        Map<String, String> init = new HashMap<>();
        init.put("fieldkey", "material");
        init.put("isvisible", "false");
        // material is marked not visible; name has a row with no isvisible key and also starts
        // hidden; amount has no row and stays shown.
        design.setInitField(Arrays.asList(init, Collections.singletonMap("fieldkey", "name")));
        IFormView view = open(design);
        assertEquals("rk seq name:0* amount* material:0", columns(view),
                "name before the frozen amount is frozen too; material and name (no isvisible) are not shown at first");

        // a column whose visibility lacks the EDIT bit is left out of an edited bill's settings
        assertEquals(Arrays.asList("name", "amount", "material"), keys(GridConfigRenderUtils.getFieldApInfo(view, FORM, ENTRY)));
        view.getFormShowParameter().setStatus(OperationStatus.EDIT);
        // Once the status is EDIT, amount's 13 no longer counts as visible and it drops out of the
        // settings rows.
        assertEquals(Arrays.asList("name", "material"), keys(GridConfigRenderUtils.getFieldApInfo(view, FORM, ENTRY)));
        // without client metadata there is nothing to lay out
        TestHost.metadata().putClientFormMeta(FORM, "{}");
        TestHost.proxy(view).clear();
        view.updateView(ENTRY);
        assertNull(last(view, "updateGridColumnMetaData", null));
    }
}
