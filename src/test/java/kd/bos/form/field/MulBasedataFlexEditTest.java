/*
 * Tests that a multi-basedata flex control turns a list selection into rows of the colors field.
 * Each record's name is resolved as of the parent bill's business date, and binding sends each
 * row's name with a custom display property appended. setUp builds two colour records, a name
 * version for record 1, a bill with version control on bizdate, and the flex panel opened with
 * that bill as its parent page. Each test then drives closedCallBack with a selection built by
 * selected and reads the model and the actions sent to the client.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.testing.TestHost;

/** Multi basedata flex: custom display values when bound, versioned records from a list selection. */
public class MulBasedataFlexEditTest {

    /**
     * Parent bill whose bizdate picks which name version applies; the flex form is opened with
     * this page as its parent.
     */
    private IFormView bill;
    private IFormView flex;

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        // Colour basedata with an extra hexcode column, which the first test uses as the custom
        // display property.
        BasedataEntityType color = TestHost.basedata("demo_color", "hexcode");
        TestHost.save(color, "id", 1L, "number", "C1", "name", "Red", "hexcode", "#f00");
        TestHost.save(color, "id", 2L, "number", "C2", "name", "Green", "hexcode", "#0f0");
        // Record 1 gets a version named Crimson that takes effect before the bill's bizdate, so a
        // lookup as of bizdate returns Crimson instead of Red; record 2 has no version and stays
        // Green.
        NameVersionService.getInstance().registerNameVersion("demo_color", 1L,
                new GregorianCalendar(2020, 0, 1).getTime(), new LocaleString("Crimson"));

        MainEntityType billType = TestHost.entity("demo_vbill");
        billType.registerProperty(new DateProp("bizdate"));
        // Makes bizdate the date that decides which version applies; the second test clears it and
        // expects the saved name instead.
        billType.setVersionControl("bizdate");
        TestHost.putForm("demo_vbill", "demo_vbill");
        FormShowParameter bp = new FormShowParameter();
        bp.setFormId("demo_vbill");
        bill = TestHost.open(bp);
        bill.getModel().setValue("bizdate", new GregorianCalendar(2021, 5, 1).getTime());

        MainEntityType flexType = TestHost.entity("demo_flexpanel");
        DynamicObjectType item = new DynamicObjectType("colors");
        // Each row of the collection carries its own key, and the reference property under
        // REF_BASE_PROP holds the chosen colour record, shown by its name.
        item.registerSimpleProperty("pkid", Long.class).setPrimaryKey(true);
        BasedataProp ref = item.registerProperty(new BasedataProp(MulBasedataProp.REF_BASE_PROP, "demo_color"));
        ref.setDisplayProp("name");
        flexType.registerProperty(new MulBasedataProp("colors", item, "demo_color"));
        MulBasedataFlexEdit design = new MulBasedataFlexEdit();
        design.setKey("colors");
        TestHost.putForm("demo_flexpanel", "demo_flexpanel", design);
        FormShowParameter fp = new FormShowParameter();
        fp.setFormId("demo_flexpanel");
        // Linking the parent page is what lets the flex form reach the bill and its bizdate.
        fp.setParentPageId(bill.getPageId());
        flex = TestHost.open(fp);
        // Drops the actions sent while opening, so the last action in a test is the one being
        // checked.
        TestHost.proxy(flex).clear();
    }

    /**
     * Builds a list-selection result from primary keys in the given order; with no keys it is an
     * empty selection, the shape a close with nothing chosen arrives in.
     */
    private static ListSelectedRowCollection selected(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk, false));
        }
        return rows;
    }

    @Test
    public void selectionIsWrittenAsOfTheVersionDateAndBoundWithCustomDisplayValues() {
        MulBasedataFlexEdit colors = flex.getControl("colors");
        colors.setCusDisplayProperty("hexcode");

        // Keys are given as 2 then 1, so the rows must follow the selection order rather than the
        // key order.
        colors.closedCallBack(new ClosedCallBackEvent(flex, null, selected(2L, 1L)));

        DynamicObjectCollection value = (DynamicObjectCollection) flex.getModel().getValue("colors");
        assertEquals(2, value.size());
        DynamicObject first = (DynamicObject) value.get(0).get(MulBasedataProp.REF_BASE_PROP);
        assertEquals("Green", first.get("name"), "selection order kept");
        assertEquals("Crimson", ((DynamicObject) value.get(1).get(MulBasedataProp.REF_BASE_PROP)).get("name"),
                "the name in effect on the bill's date");

        List<ClientAction> actions = TestHost.actions(flex);
        // The binding is the last action sent; its second argument holds one entry per row, and
        // index 1 of each entry is the text shown.
        ClientAction bound = actions.get(actions.size() - 1);
        assertEquals("setFieldProperty", bound.getMethod());
        List<?> shown = (List<?>) bound.getArgs().get(1);
        // Name and hexcode are joined with a comma, so Green plus #0f0 gives Green,#0f0; record 1
        // shows its versioned name, giving Crimson,#f00.
        assertEquals("Green,#0f0", ((Object[]) shown.get(0))[1]);
        assertEquals("Crimson,#f00", ((Object[]) shown.get(1))[1]);
    }

    /**
     * Reads the shown text of row i from the most recent action, which must be the field binding
     * for this to hold.
     */
    private Object shownName(int i) {
        List<ClientAction> actions = TestHost.actions(flex);
        List<?> shown = (List<?>) actions.get(actions.size() - 1).getArgs().get(1);
        return ((Object[]) shown.get(i))[1];
    }

    @Test
    public void withoutVersionDateOrDisplayPropertyRecordsStayAsTheyAreAndAClearEmptiesTheField() {
        MulBasedataFlexEdit colors = flex.getControl("colors");
        // With no bizdate there is no version date, so record 1 keeps its saved name Red.
        bill.getModel().setValue("bizdate", null);
        colors.closedCallBack(new ClosedCallBackEvent(flex, null, selected(1L)));
        DynamicObjectCollection value = (DynamicObjectCollection) flex.getModel().getValue("colors");
        assertEquals("Red", ((DynamicObject) value.get(0).get(MulBasedataProp.REF_BASE_PROP)).get("name"));
        flex.updateView("colors");
        assertEquals("Red", shownName(0), "no custom display property: the name alone");

        // An empty selection without the clear flag leaves the one row in place; the same
        // selection with the clear flag set empties the field, which may then read as null or as
        // an empty collection.
        ListSelectedRowCollection none = selected();
        colors.closedCallBack(new ClosedCallBackEvent(flex, null, none));
        assertEquals(1, ((DynamicObjectCollection) flex.getModel().getValue("colors")).size(), "nothing chosen: kept");
        none.setClearFlag(true);
        colors.closedCallBack(new ClosedCallBackEvent(flex, null, none));
        Object cleared = flex.getModel().getValue("colors");
        assertTrue(cleared == null || ((DynamicObjectCollection) cleared).isEmpty());
    }
}
