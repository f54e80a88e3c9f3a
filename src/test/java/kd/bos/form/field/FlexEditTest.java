/*
 * Registers flex type 7 with four dimensions and a bill whose entry rows pair a material basedata
 * with the flex field "aux". FlexService settings decide, per material id, which dimensions a row
 * shows. setUp opens the bill with two rows, puts material 1 on row 1 and makes row 1 current. The
 * tests click "aux" to get the showFlexible panel metadata and drive the dimension controls named
 * "$$aux__" plus the field. They then close the panel to save a flex value and check the list,
 * report and personal-base lookups. tearDown clears FlexService so use settings set in one test do
 * not reach the next.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.flex.FlexService;
import kd.bos.form.FlexPersonalService;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.BaseDataServiceImpl;
import kd.bos.testing.TestHost;

/** Flex field. */
public class FlexEditTest {

    private IFormView view;

    /**
     * Builds one dimension whose display name is the field and whose number is the field in upper
     * case, for example "wh" gives "WH".
     */
    private static FlexProperty dimension(long id, String field, String valueType, String source) {
        FlexProperty fp = new FlexProperty();
        fp.setId(id);
        fp.setFlexField(field);
        fp.setName(new LocaleString(field));
        fp.setNumber(field.toUpperCase());
        fp.setValueType(valueType);
        fp.setValueSource(source);
        return fp;
    }

    /**
     * Flex type 7 (warehouse basedata, lot text, owner org, color assistant data) and bill flexf_bill
     * whose entry "items" has a material and its flex field "aux"; bolts (1) enable warehouse and
     * lot, nuts (2) owner and color.
     */
    public static BillEntityType fixture() {
        // In the tests, the warehouse picked with id 2 displays as "south" with number "W2".
        BasedataEditTest.basedata("flexf_wh", "W1", "north", "W2", "south");
        BasedataEntityType material = BasedataEditTest.basedata("flexf_material", "M1", "bolt", "M2", "nut");
        // "auxflex" is the property name under which the use settings below are stored for each
        // material.
        material.setFlexProperty("auxflex");
        FlexType type = new FlexType(7, "aux");
        type.getFlexProperties().add(dimension(71L, "wh", FlexProperty.VALUETYPE_BASEDATA, "flexf_wh"));
        // a warehouse shows its number after its name
        type.getFlexProperties().get(0).getDisplayStyle().setCusDisplayProperty("number");
        type.getFlexProperties().add(dimension(72L, "lot", FlexProperty.VALUETYPE_TEXT, null));
        type.getFlexProperties().add(dimension(73L, "owner", FlexProperty.VALUETYPE_BASEDATA, "bos_org"));
        // The color lookup built from this source is filtered by "group = 1" in the second test.
        type.getFlexProperties().add(dimension(74L, "color", FlexProperty.VALUETYPE_ASSISTANT, "1"));
        FlexEntityMetaUtils.registerFlexType(type);
        BasedataEditTest.basedata("bos_org", "G", "Group");
        BasedataEditTest.basedata("bos_assistantdatagroup", "COLOR", "Colors");
        BasedataEditTest.basedata("bos_assistantdata_detail", "RED", "red")
                .registerProperty(new GroupProp("group", "bos_assistantdatagroup"));
        // bolts are kept by warehouse and lot, nuts by owner and color
        FlexService.setBaseUseFlexProperties("flexf_material", "auxflex", 1L, Arrays.asList(71L, 72L));
        FlexService.setBaseUseFlexProperties("flexf_material", "auxflex", 2L, Arrays.asList(73L, 74L));

        BillEntityType bill = new BillEntityType("flexf_bill");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        EntryType row = new EntryType("items");
        row.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        row.registerSimpleProperty("seq", Integer.class);
        row.registerProperty(new BasedataProp("material", "flexf_material"));
        // Flex type 7 on the row, keyed on the row's "material" field.
        row.registerProperty(new FlexProp("aux", 7, "material"));
        bill.registerProperty(new EntryProp("items", row));
        // Put in the metadata cache so TestHost can open the bill form.
        EntityMetadataCache.putDataEntityType(bill);
        return bill;
    }

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        fixture();
        EntryGrid grid = new EntryGrid();
        grid.setKey("items");
        grid.setEntryKey("items");
        BasedataEdit materialEdit = new BasedataEdit();
        materialEdit.setKey("material");
        FlexEdit aux = new FlexEdit();
        aux.setKey("aux");
        // Must match the FlexProp's type 7.
        aux.setFlexTypeId(7);
        grid.getItems().add(materialEdit);
        grid.getItems().add(aux);
        TestHost.putForm("flexf_bill", "flexf_bill", grid);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("flexf_bill");
        view = TestHost.open(p);
        view.getModel().createNewEntryRow("items");
        view.getModel().createNewEntryRow("items");
        // Only row 1 gets material 1; row 0 stays without material until a test sets it.
        view.getModel().setItemValueByID("material", 1L, 1);
        // The panel is opened for the current row, so the showFlexible payload reports r = 1.
        view.getModel().setEntryCurrentRowIndex("items", 1);
    }

    @AfterEach
    public void tearDown() {
        FlexService.clear();
    }

    /**
     * Reads the field list of the first group in the flexMeta of the first recorded action.
     * Callers clear the actions before clicking, so index 0 is the showFlexible action.
     */
    private static List<?> panelFields(IFormView view) {
        Map<?, ?> shown = (Map<?, ?>) TestHost.actions(view).get(0).getArgs().get(0);
        return (List<?>) ((Map<?, ?>) ((List<?>) ((Map<?, ?>) shown.get("flexMeta")).get("items")).get(0)).get("items");
    }

    @Test
    public void panelShowsTheEnabledDimensionsAndSavesTheFlexValueOnClose() {
        FormView host = (FormView) view;
        FlexEdit aux = view.getControl("aux");
        TestHost.proxy(view).clear();
        aux.click();
        ClientAction panel = TestHost.actions(view).get(0);
        // "showFlexible[items]" is 19 characters long, so only the method and grid key are
        // compared.
        assertEquals("showFlexible[items]", panel.toString().substring(0, 19));
        assertEquals(1, ((Map<?, ?>) panel.getArgs().get(0)).get("r"));
        // Material 1 enables only warehouse and lot, so just those two dimension controls are
        // listed.
        assertEquals("[$$aux__wh, $$aux__lot]",
                panelFields(view).stream().map(f -> ((Map<?, ?>) f).get("id")).collect(Collectors.toList()).toString());

        // next requests: the user picks a warehouse in the panel's lookup, types a lot, closes the panel
        host.beginRequest();
        ((BasedataFlexEdit) view.getControl("$$aux__wh")).click();
        // The warehouse lookup is the last form shown after the dimension click.
        ListShowParameter lookup = (ListShowParameter) host.getShownForms().get(host.getShownForms().size() - 1);
        assertEquals("flexf_wh", lookup.getBillFormId());
        host.beginRequest();
        BasedataEditTest.pick(view, lookup, 2L);
        TestHost.proxy(view).clear();
        view.updateView("$$aux__wh");
        // The second argument of the bind holds the picked value, with the display text at index
        // 1.
        Object[] picked = (Object[]) TestHost.actions(view).get(0).getArgs().get(1);
        assertEquals("south,W2", picked[1], "the panel shows the pick with its custom display");
        host.beginRequest();
        aux = view.getControl("aux");
        ((TextEdit) view.getControl("$$aux__lot")).postBack("L7", -1, -1);
        assertEquals("L7", aux.getFlexModel().getValue("$$aux__lot"), "the typed lot is in the flex model");
        // Closing for row 1 writes the flex model's values into row 1's "aux".
        aux.tryCloseFlexible(Collections.singletonMap("r", 1));

        DynamicObject value = (DynamicObject) view.getModel().getValue("aux", 1);
        assertTrue((Long) value.get("id") > 0, "saved under an id");
        // The saved JSON holds the lot as typed and the warehouse as the picked id 2.
        assertEquals("{\"lot\":\"L7\",\"wh\":2}", value.get("value"));
        TestHost.proxy(view).clear();
        view.updateView("aux");
        // The third argument of the bind maps each dimension control id to its shown value.
        Map<?, ?> bound = (Map<?, ?>) TestHost.actions(view).get(0).getArgs().get(2);
        assertEquals("south", ((Object[]) bound.get("$$aux__wh"))[1]);
        assertEquals("L7", bound.get("$$aux__lot"));
        host.beginRequest();
        TestHost.proxy(view).clear();
        ((FlexEdit) view.getControl("aux")).click();
        view.updateView("$$aux__lot");
        // After reopening, the second action shows the saved lot again in its dimension control.
        assertEquals("[setFieldProperty[$$aux__lot][v, L7]]", TestHost.actions(view).subList(1, 2).toString(), "reopened, the lot is shown");
        DynamicObject row = view.getModel().getEntryRowEntity("items", 1);
        // The list display joins field and value per dimension, in dimension order, with the
        // warehouse again in its custom "name,number" form.
        List<?> listed = (List<?>) new FlexValueFormatter().getListDisplayValue(row,
                (FlexProp) view.getModel().getProperty("aux"), "material");
        assertEquals("[wh:south,W2, lot:L7]", listed.stream().map(c -> ((Map<?, ?>) c).get("alias")).collect(Collectors.toList()).toString());
    }

    @Test
    public void theRowsBasedataDecidesTheDimensionsAndTheirLookups() {
        FormView host = (FormView) view;
        // Row 0 gets material 2, which enables owner and color.
        view.getModel().setItemValueByID("material", 2L, 0);
        view.getModel().setEntryCurrentRowIndex("items", 0);
        FlexEdit aux = view.getControl("aux");
        // The pre-render listener marks the owner dimension as must-input, which shows as mi =
        // true on the first panel field.
        aux.addFlexControlMetaPreRenderListener(e -> e.setMustInput(true, Collections.singletonList("$$aux__owner")));
        // A before-F7 listener on the flex field adds its filter to the lookups of its dimensions.
        aux.registerBeforeF7SelectListener(e -> e.addCustomQFilter(new QFilter("number", "=", "G")));
        TestHost.proxy(view).clear();
        aux.click();
        List<?> fields = panelFields(view);
        assertEquals(2, fields.size(), "owner and color");
        assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) fields.get(0)).get("item")).get("mi"));

        ((OrgFlexEdit) view.getControl("$$aux__owner")).click();
        ListShowParameter orgs = (ListShowParameter) host.getShownForms().get(0);
        assertEquals("bos_org", orgs.getBillFormId());
        assertTrue(orgs.getListFilterParameter().getQFilters().toString().contains("number = 'G'"),
                "the listener registered on the flex field reaches its dimensions");
        host.beginRequest();
        ((AssistantFlexEdit) view.getControl("$$aux__color")).click();
        // The second shown form is the color lookup; its caption is the assistant group's name.
        ListShowParameter colors = (ListShowParameter) host.getShownForms().get(1);
        assertEquals("Colors", colors.getCaption());
        assertTrue(colors.getListFilterParameter().getQFilters().toString().contains("group = 1"));

        // a row without material has no dimension
        view.getModel().setEntryCurrentRowIndex("items", 0);
        // With no material the use settings give no dimensions, so the panel field list is empty.
        view.getModel().setValue("material", null, 0);
        TestHost.proxy(view).clear();
        ((FlexEdit) view.getControl("aux")).click();
        assertTrue(panelFields(view).isEmpty());
    }

    @Test
    public void thePersonalRecordOfTheMainOrgStandsInForTheSharedOne() {
        // Two records share number "C1": the shared one and an own copy.
        BasedataEntityType customer = BasedataEditTest.basedata("flexf_cust", "C1", "shared", "C1", "own copy");
        customer.registerSimpleProperty("masterid", Long.class);
        customer.setMasteridPropName("masterid");
        // Both records get master id 1, so the own copy stands for the same master as the shared
        // record.
        ORM.create().find("flexf_cust", null).forEach(c -> c.set("masterid", 1L));
        // Assigns record 2 to org 100.
        BaseDataServiceImpl.assign("flexf_cust", 100L, Collections.singletonList(2L));
        DynamicObject shared = ORM.create().find("flexf_cust", new QFilter[] {new QFilter("id", "=", 1L)}).get(0);
        // With the personal flag unset, the shared record's own id 1 is returned.
        assertEquals(1L, FlexPersonalService.getFlexPersonalBasePkId(100L, shared), "personal data off");
        System.setProperty("flex.personal.enable", "true");
        try {
            // With the flag set, org 100 gets its assigned record 2, while org 0 still gets the
            // shared id 1.
            assertEquals(2L, FlexPersonalService.getFlexPersonalBasePkId(100L, shared));
            assertEquals(1L, FlexPersonalService.getFlexPersonalBasePkId(0L, shared), "no org");
        } finally {
            // Cleared in finally so the flag and the assignments do not reach later tests.
            System.clearProperty("flex.personal.enable");
            BaseDataServiceImpl.clear();
        }
    }

    @Test
    public void theReportShowsTheDimensionsOfTheMastersRecord() {
        BasedataEntityType master = BasedataEditTest.basedata("flexf_mmaster", "M9", "master");
        master.setFlexProperty("auxflex");
        BasedataEntityType own = BasedataEditTest.basedata("flexf_mown", "O1", "own");
        own.registerProperty(new BasedataProp("masterid", "flexf_mmaster"));
        own.setMasteridPropName("masterid");
        own.setMasteridType(2);
        // the master record 1 enables the lot; the own record 5 points at it
        FlexService.setBaseUseFlexProperties("flexf_mmaster", "auxflex", 1L, Arrays.asList(72L));
        DynamicObject material = new DynamicObject(own);
        material.set("id", 5L);
        material.set("masterid", ORM.create().find("flexf_mmaster", null).get(0));
        BillEntityType bill = new BillEntityType("flexf_rep");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        bill.registerProperty(new BasedataProp("material", "flexf_mown"));
        FlexProp aux = bill.registerProperty(new FlexProp("aux", 7, "material"));
        DynamicObject row = new DynamicObject(bill);
        row.set("material", material);
        // The flex value is a row of aux's complex type whose "value" holds the JSON of field
        // values.
        DynamicObject flexValue = new DynamicObject(aux.getComplexType());
        flexValue.set("value", "{\"lot\":\"L7\"}");
        row.set("aux", flexValue);
        Map<Object, Object> shown = new FlexValueFormatter().getDisplayValueForReport(Arrays.asList(row), aux, "material");
        assertEquals("[lot:L7]", String.valueOf(shown.get(row)));
    }
}
