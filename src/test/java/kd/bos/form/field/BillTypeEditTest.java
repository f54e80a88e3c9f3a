/*
 * Tests BillTypeEdit on a bill whose billtype field is a BillTypeProp. setUp saves three bill-type
 * records: 11 and 12 for demo_bt, laid out in demo_bt and demo_bt_wide, and 13 for other_bill. It
 * then puts both layouts with the same edit, opens a demo_bt bill with type 11 and clears the
 * client actions. A change made from the client first shows a "switchbilltype" confirm, and
 * answerConfirm decides it. tearDown clears the layout-mode system property and deletes the three
 * type records so the next test starts fresh. last returns the newest client action, and ids runs
 * a lookup's filters against the type entity.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.testing.TestHost;

/** Bill type: the list holds the bill's own types; a change switches only after a Yes. */
public class BillTypeEditTest {

    private FormView view;
    private BillTypeEdit billType;

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        // The type entity carries billformid, which ties a type to a bill, and layout, which names
        // the form that lays the type out.
        BasedataEntityType types = TestHost.basedata(BillTypeProp.BILLTYPE_ENTITY, "billformid", "layout");
        saveType(types, 11L, "demo_bt", "demo_bt");
        saveType(types, 12L, "demo_bt", "demo_bt_wide");
        saveType(types, 13L, "other_bill", "other_bill");
        TestHost.putListForm(BillTypeProp.BILLTYPE_ENTITY);

        BillEntityType bill = new BillEntityType("demo_bt");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        bill.registerProperty(new BillTypeProp("billtype"));
        bill.registerSimpleProperty("billstatus", String.class);
        bill.setBillType("billtype");
        EntityMetadataCache.putDataEntityType(bill);
        BillTypeEdit design = new BillTypeEdit();
        design.setKey("billtype");
        TestHost.putForm("demo_bt", "demo_bt", design);
        TestHost.putForm("demo_bt_wide", "demo_bt", design);
        BillShowParameter p = new BillShowParameter();
        p.setFormId("demo_bt");
        view = (FormView) TestHost.open(p);
        // The opened bill starts with type 11, the value the tests expect to keep until a switch
        // is confirmed.
        view.getModel().setItemValueByID("billtype", 11L);
        billType = view.getControl("billtype");
        // Clears the actions from opening, so last() only sees actions caused by a test.
        TestHost.proxy(view).clear();
    }

    @AfterEach
    public void tearDown() {
        System.clearProperty(LayoutControlInfo.MODE_PROPERTY);
        for (long id = 11; id <= 13; id++) {
            ORM.create().remove(BillTypeProp.BILLTYPE_ENTITY, id);
        }
    }

    private static void saveType(BasedataEntityType types, long id, String billFormId, String layout) {
        // The number is "BT" plus the id; for example, 12 gives "BT12", the text setItemByNumber
        // looks for.
        TestHost.save(types, "id", id, "number", "BT" + id, "billformid", billFormId, "layout", layout);
    }

    private Object typeId() {
        return ((DynamicObject) view.getModel().getValue("billtype")).getPkValue();
    }

    @Test
    public void billTypeListHoldsTheBillsTypesAndAChangeSwitchesOnlyOnYes() {
        billType.click();
        ListShowParameter f7 = (ListShowParameter) view.getShownForms().get(0);
        // The lookup's filters match only types whose billformid is demo_bt, so 13 is left out.
        assertEquals("[11, 12]", ids(f7.getListFilterParameter().getQFilters()), "other bills' types are filtered out");

        // The client sends the id as the string "12". The model keeps 11 and a confirm is shown
        // instead.
        billType.setItemByIdFromClient(Arrays.asList((Object) "12"));
        assertEquals(11L, typeId(), "nothing changes before the answer");
        assertEquals("showConfirm", last().getMethod());
        view.answerConfirm("switchbilltype", MessageBoxResult.Cancel);
        assertEquals(11L, typeId());
        assertEquals("setFieldProperty", last().getMethod());
        // On Cancel the field is sent back the old type: element 0 of the array in argument 1 is
        // the number BT11.
        assertEquals("BT11", ((Object[]) last().getArgs().get(1))[0], "the old type is shown again");

        billType.setItemByIdFromClient(Arrays.asList((Object) "12"));
        view.answerConfirm("switchbilltype", MessageBoxResult.Yes);
        assertEquals(12L, typeId());
    }

    @Test
    public void onlyANewBillOpensTheBillTypeList() {
        // Status "C" makes the click show a confirm instead of opening the list.
        view.getModel().setValue("billstatus", "C");
        billType.click();
        assertTrue(view.getShownForms().isEmpty(), "no list on an audited bill");
        assertEquals("showConfirm", last().getMethod());

        view.getModel().setValue("billstatus", "A");
        billType.click();
        assertEquals(1, view.getShownForms().size(), "a new bill opens the list");

        // a saved bill with "A" is being edited: its type stays
        TestHost.save(EntityMetadataCache.getDataEntityType("demo_bt"), "id", 5L, "billstatus", "A");
        BillShowParameter p = new BillShowParameter();
        p.setFormId("demo_bt");
        p.setPkId(5L);
        FormView saved = (FormView) TestHost.open(p);
        ((BillTypeEdit) saved.getControl("billtype")).click();
        assertTrue(saved.getShownForms().isEmpty(), "no list on a loaded bill");
    }

    @Test
    public void inBillTypeLayoutModeTheTypesLayoutFormOpensUnlessItIsThisForm() {
        // Turns on bill-type layout mode. tearDown clears it so other tests run without it.
        System.setProperty(LayoutControlInfo.MODE_PROPERTY, LayoutControlInfo.MODE_BILLTYPE);
        BillShowParameter p = (BillShowParameter) view.getFormShowParameter();
        // Key 5 and iscopy false are set on the current form's show parameter. The confirmed
        // switch below still opens the new form without a key.
        p.setPkId(5L);
        p.setCustomParam("iscopy", false);

        billType.setItemByIdFromClient(Arrays.asList((Object) "12"));
        // Type 12 is laid out in demo_bt_wide, not in this form, so Yes opens that form in the
        // current form with bill type id "12", no key and the call-source parameter, while this
        // model keeps 11.
        view.answerConfirm("switchbilltype", MessageBoxResult.Yes);
        BillShowParameter layout = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("demo_bt_wide", layout.getFormId());
        assertEquals(ShowType.InCurrentForm, layout.getOpenStyle().getShowType());
        assertEquals("12", layout.getBillTypeId());
        assertNull(layout.getPkId(), "a copied bill reopened by a confirmed switch is new");
        assertEquals("billType_showLayoutForm", layout.getCustomParam("bos_call_source_type"));
        assertEquals(11L, typeId(), "the value is the new form's business");

        // a type laid out in this very form is set in place
        p.setFormId("demo_bt");
        // The show parameter now names demo_bt, where type 11 is laid out, so Yes sets 11 in place
        // and no second form is shown.
        view.getModel().setItemValueByID("billtype", 12L);
        billType.setItemByIdFromClient(Arrays.asList((Object) "11"));
        view.answerConfirm("switchbilltype", MessageBoxResult.Yes);
        assertEquals(11L, typeId());
        assertEquals(1, view.getShownForms().size());

        // binding a type laid out elsewhere redirects there (keeping the key), unless switched off
        p.setPkId(5L);
        // With key 5 set and a type laid out elsewhere bound, updateView redirects to demo_bt_wide
        // with key 5.
        view.getModel().setItemValueByID("billtype", 12L);
        view.updateView();
        BillShowParameter redirect = (BillShowParameter) view.getShownForms().get(1);
        assertEquals("demo_bt_wide", redirect.getFormId());
        assertEquals(5L, redirect.getPkId());
        redirect.setFormId("demo_bt");
        p.setCustomParam(BillTypeEdit.CUSTOMPARAM_DISABLEBILLTYPE, true);
        // After the redirect's form id is set to demo_bt and the disable flag is set, updateView
        // shows no further form, so the count stays 2.
        view.updateView();
        assertEquals(2, view.getShownForms().size());
    }

    @Test
    public void typedNumbersAndPicksStayWithinTheAllowedTypes() {
        // BT13 belongs to other_bill: it is refused with a notification and the value stays 11.
        // BT12 is set at once, with no confirm.
        billType.setItemByNumber("BT13", -1);
        assertEquals(11L, typeId(), "a type of another bill is refused");
        assertEquals(kd.bos.form.ClientActions.showNotificationMessage, last().getMethod());
        billType.setItemByNumber("BT12", -1);
        assertEquals(12L, typeId(), "a typed number of this bill's type is set at once");

        // With billTypeIds ",11,", the empty pieces from the outer commas are tolerated and only
        // 11 is allowed, so BT12 is refused and BT11 is set. A piece such as "x" fails with
        // NumberFormatException.
        view.getFormShowParameter().setCustomParam("billTypeIds", ",11,");
        billType.setItemByNumber("BT12", -1);
        billType.setItemByNumber("BT11", -1);
        assertEquals(11L, typeId(), "only the listed ids are allowed");
        view.getFormShowParameter().setCustomParam("billTypeIds", "11,x");
        assertThrows(NumberFormatException.class, () -> billType.setItemByNumber("BT11", -1));

        TestHost.proxy(view).clear();
        // Picking the current type 11, or no value, registers no confirm callback.
        billType.setItemByIdFromClient(Arrays.asList((Object) "11"));
        billType.setItemByIdFromClient(Arrays.asList((Object) null));
        assertTrue(view.getConfirmCallBacks().isEmpty(), "the same type or no value asks nothing");
    }

    /**
     * Queries the type entity with the given filters and lists the matching keys in query order,
     * for example "[11, 12]".
     */
    private static String ids(java.util.List<QFilter> filters) {
        java.util.List<Object> ids = new java.util.ArrayList<>();
        for (DynamicObject t : ORM.create().find(BillTypeProp.BILLTYPE_ENTITY, filters.toArray(new QFilter[0]))) {
            ids.add(t.getPkValue());
        }
        return ids.toString();
    }

    /**
     * Returns the newest action the client proxy recorded; this fails on an empty list.
     */
    private ClientAction last() {
        java.util.List<ClientAction> actions = TestHost.actions(view);
        return actions.get(actions.size() - 1);
    }
}
