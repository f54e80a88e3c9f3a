/*
 * Checks which items an AssistantEdit offers in its lookup, using an in-memory test host. setUp
 * builds a group basedata and a detail basedata whose eight items form trees through their parent
 * links and dotted long numbers, and marks each item as leaf or not. It then registers a bill with
 * three assistant properties on group 1, makes shade depend on the color control, and opens a form
 * holding the color and shade edits. lookup asks one control for its lookup list with an empty
 * search text and hands back the rows the client receives, and names joins their name column so a
 * test can compare a whole list in one string.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.testing.TestHost;

/** Assistant data. */
public class AssistantEditTest {

    /**
     * Entity id of the detail basedata, used when registering its metadata, when saving items and
     * when declaring the bill's assistant properties.
     */
    private static final String DETAIL = "bos_assistantdata_detail";

    private IFormView view;

    /**
     * Builds one detail record and saves it. The group and parent are found by querying saved
     * records by id, so a parent must be saved before its children, and get(0) throws when no
     * record matches.
     */
    private static void item(long id, String number, String name, long group, Long parent, String longNumber,
            boolean enable) {
        BasedataEntityType t = (BasedataEntityType) EntityMetadataCache.getDataEntityType(DETAIL);
        DynamicObject o = new DynamicObject(t);
        o.set("id", id);
        o.set("number", number);
        o.set("name", name);
        o.set("group", ORM.create().find("bos_assistantdatagroup", new QFilter[] {new QFilter("id", "=", group)}).get(0));
        o.set("parent", parent == null ? null : ORM.create().find(DETAIL, new QFilter[] {new QFilter("id", "=", parent)}).get(0));
        o.set("longnumber", longNumber);
        o.set("enable", enable);
        ORM.create().save(o);
    }

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        // basedata numbers records from 1 in the order given, so COLOR gets group id 1 and SIZE
        // gets group id 2, the ids that item and setAsstTypeId refer to.
        BasedataEditTest.basedata("bos_assistantdatagroup", "COLOR", "Colors", "SIZE", "Sizes")
                .registerSimpleProperty("ctrlstrategy", String.class);
        BasedataEntityType detail = BasedataEditTest.basedata(DETAIL);
        detail.registerProperty(new GroupProp("group", "bos_assistantdatagroup"));
        detail.registerProperty(new ParentBasedataProp("parent", DETAIL));
        detail.registerSimpleProperty("longnumber", String.class);
        detail.registerSimpleProperty("isleaf", String.class);
        detail.registerSimpleProperty("enable", Boolean.class);
        // The order is required: 11 comes before 12, 13 and 18, 12 before 17, and 14 before 15,
        // because each parent is looked up while its child is saved.
        item(11, "RED", "red", 1, null, "RED", true);
        item(12, "CRIMSON", "crimson", 1, 11L, "RED.CRIMSON", true);
        item(13, "SCARLET", "scarlet", 1, 11L, "RED.SCARLET", true);
        item(14, "BLUE", "blue", 1, null, "BLUE", true);
        item(15, "NAVY", "navy", 1, 14L, "BLUE.NAVY", true);
        item(16, "XL", "extra large", 2, null, "XL", true);
        item(17, "DARK", "dark crimson", 1, 12L, "RED.CRIMSON.DARK", true);
        // Item 18 is disabled, which is why the lookups in both tests leave out "old red".
        item(18, "OLD", "old red", 1, 11L, "RED.OLD", false);
        List<DynamicObject> items = ORM.create().find(DETAIL, null);
        // Runs once every item is saved: an item gets "0" when any item's parent is that same
        // object (compared with ==) and "1" otherwise. For example, 11 is the parent of 12, 13 and
        // 18, so it gets "0", while 13 has no children and gets "1".
        items.forEach(i -> i.set("isleaf", items.stream().anyMatch(c -> i == c.get("parent")) ? "0" : "1"));

        BillEntityType bill = new BillEntityType("asst_car");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        // All three properties take their items from group 1 (Colors). Only shade is tied to the
        // color control, through that control's id "colorctl".
        AssistantProp color = bill.registerProperty(new AssistantProp("color", DETAIL));
        color.setAsstTypeId("1");
        AssistantProp shade = bill.registerProperty(new AssistantProp("shade", DETAIL));
        shade.setAsstTypeId("1");
        shade.setAsstParentId("colorctl");
        // tone has no edit on the form; the second test uses it only to make shade a parent level.
        bill.registerProperty(new AssistantProp("tone", DETAIL)).setAsstTypeId("1");
        EntityMetadataCache.putDataEntityType(bill);
        AssistantEdit colorEdit = new AssistantEdit();
        colorEdit.setKey("color");
        colorEdit.setId("colorctl");
        AssistantEdit shadeEdit = new AssistantEdit();
        shadeEdit.setKey("shade");
        // Binds shadeEdit to the color property, the value that decides which children it offers.
        shadeEdit.setControlPropName("color");
        shadeEdit.setId("shadectl");
        TestHost.putForm("asst_car", "asst_car", colorEdit, shadeEdit);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("asst_car");
        view = TestHost.open(p);
    }

    /**
     * Clears earlier client actions so the list index is counted from this call only, then reads
     * the rows from the data entry of the second action's argument map.
     */
    private List<Object> lookup(String key) {
        TestHost.proxy(view).clear();
        ((AssistantEdit) view.getControl(key)).getLookUpList(Arrays.asList(key, ""));
        ClientAction sent = TestHost.actions(view).get(1);
        return (List<Object>) ((Map<?, ?>) sent.getArgs().get(0)).get("data");
    }

    private static String names(List<Object> rows) {
        StringBuilder b = new StringBuilder();
        for (Object row : rows) {
            // Column 2 of each row holds the name, as in the [id, number, name] rows seen in
            // BasedataEditTest.
            b.append(((List<?>) row).get(2)).append(';');
        }
        return b.toString();
    }

    @Test
    public void lookupIsLimitedToTheGroupAndTheParentValuesChildren() {
        AssistantEdit color = view.getControl("color");
        color.click();
        // The first shown form is the list opened by the click, and its caption is the name of
        // group 1.
        ListShowParameter list = (ListShowParameter) ((FormView) view).getShownForms().get(0);
        assertEquals("Colors", list.getCaption());
        // the parent level offers every item of its group, inner ones too
        assertEquals("red;crimson;scarlet;blue;navy;dark crimson;", names(lookup("color")));

        // With color empty, shade has no parent value to filter by, so its list is empty.
        assertEquals("", names(lookup("shade")), "no parent value: nothing to choose");
        view.getModel().setItemValueByID("color", 11L);
        // Of red's children, crimson is not a leaf (it has 17), old red is disabled and dark
        // crimson is a grandchild, which leaves only scarlet.
        assertEquals("scarlet;", names(lookup("shade")), "enabled leaves under red");
    }

    @Test
    public void aControlledParentLevelOffersEveryEnabledDescendant() {
        // "tone" hangs under "shade", so "shade" becomes a parent level itself
        ((AssistantProp) view.getModel().getProperty("tone")).setAsstParentId("shadectl");
        // Once tone hangs under shade, shade is itself a parent level, so it offers every enabled
        // descendant of red, including the non-leaf crimson and the grandchild dark crimson, but
        // still not the disabled old red.
        view.getModel().setItemValueByID("color", 11L);
        assertEquals("crimson;scarlet;dark crimson;", names(lookup("shade")));
    }
}
