/*
 * Tests BasedataPropEdit, which shows a property reached from a basedata field by a dotted path
 * and writes edits back to the referenced object in the model. setUp builds a unit basedata and a
 * material basedata whose one record, bolt, is given the kilogram unit. It then registers a bill
 * with a stored material reference and a dbIgnore shownmaterial reference, and opens a form with
 * two edits: unitname shows shownmaterial's unit.name, and matname shows material's name through
 * an inner TextEdit. The tests check what updateView sends to the client for valid, unknown and
 * too-long paths, and where a postBack lands.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.ORM;
import kd.bos.testing.TestHost;

/** Basedata property field. */
public class BasedataPropEditTest {

    private IFormView view;

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        BasedataEditTest.basedata("bprop_unit", "KG", "kilogram");
        BasedataEntityType material = BasedataEditTest.basedata("bprop_material", "M1", "bolt");
        material.registerProperty(new BasedataProp("unit", "bprop_unit"));
        // The unit is set on the first material found, bolt, which unitname reads back as
        // "kilogram".
        DynamicObject bolt = ORM.create().find("bprop_material", null).get(0);
        bolt.set("unit", ORM.create().find("bprop_unit", null).get(0));
        BillEntityType bill = new BillEntityType("bprop_order");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        bill.registerProperty(new BasedataProp("material", "bprop_material"));
        // a virtual (not stored) reference to the same basedata
        bill.registerProperty(new BasedataProp("shownmaterial", "bprop_material")).setDbIgnore(true);
        // The bill type must be in the metadata cache before the form opens.
        EntityMetadataCache.putDataEntityType(bill);
        BasedataPropEdit unitName = new BasedataPropEdit();
        unitName.setKey("unitname");
        unitName.setRefBasedataProp("shownmaterial");
        unitName.setRefDisplayProp("unit.name");
        BasedataPropEdit name = new BasedataPropEdit();
        name.setKey("matname");
        name.setRefBasedataProp("material");
        name.setRefDisplayProp("name");
        TextEdit nameEdit = new TextEdit();
        nameEdit.setKey("name");
        // The inner TextEdit's key "name" matches the last segment of matname's display path.
        name.setPropEdit(nameEdit);
        TestHost.putForm("bprop_order", "bprop_order", unitName, name);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bprop_order");
        view = TestHost.open(p);
    }

    @Test
    public void showsThePropertyAtTheDottedPathAndWritesAnEditBack() {
        view.getModel().setItemValueByID("shownmaterial", 1L);
        view.getModel().setItemValueByID("material", 1L);
        // Clears the actions so only updateView's output is compared. Each edit sends
        // setFieldProperty with "v" and its shown value.
        TestHost.proxy(view).clear();
        view.updateView();
        assertEquals("[setFieldProperty[unitname][v, kilogram], setFieldProperty[matname][v, bolt]]",
                TestHost.actions(view).toString());

        BasedataPropEdit name = view.getControl("matname");
        // A postBack with row indices -1 changes the name of the material object in the model. The
        // stored record keeps "bolt", as the next check shows.
        name.postBack("nut", -1, -1);
        assertEquals("nut", ((DynamicObject) view.getModel().getValue("material")).get("name"));
        assertEquals("bolt", ORM.create().find("bprop_material", null).get(0).get("name"), "the stored record keeps its name");
        TestHost.proxy(view).clear();
        view.updateView("matname");
        assertEquals("[setFieldProperty[matname][v, nut]]", TestHost.actions(view).toString());
    }

    @Test
    public void pathsThatNameNothingShowNothingAndLongPathsAreRefused() {
        view.getModel().setItemValueByID("shownmaterial", 1L);
        BasedataPropEdit unitName = view.getControl("unitname");
        // The first segment names no property, so the edit shows null instead of throwing.
        unitName.setRefDisplayProp("nosuch.name");
        TestHost.proxy(view).clear();
        view.updateView("unitname");
        assertEquals("[setFieldProperty[unitname][v, null]]", TestHost.actions(view).toString());
        unitName.setRefDisplayProp("unit.name.x.y");
        // A four-segment path is refused with a KDException whose message contains the text
        // checked below.
        KDException e = assertThrows(KDException.class, () -> view.updateView("unitname"));
        assertTrue(e.getMessage().contains("引用属性不超过一级"), e.getMessage());
        // a virtual reference is not written to
        unitName.postBack("x", -1, -1);
        // unitname is bound to the dbIgnore reference, so its postBack leaves the material's name
        // unchanged.
        assertEquals("bolt", ((DynamicObject) view.getModel().getValue("shownmaterial")).get("name"));
    }
}
