/*
 * Builds a bill "demo_mo" with a main org field "org" over the basedata "demo_org" (records 100
 * and 200) and a text "remark". The open helper sets org 100 and remark "draft" and clears the
 * actions, so the tests can see whether a change cleared the bill. The tests pass ids from the
 * client or typed numbers, answer the confirmations by callback id, and check the org, the remark,
 * shown forms and notices. tearDown registers an empty bill parameter map, so a clear-bill setting
 * made in one test does not reach the next.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ClientActions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.events.AfterChangeMainOrgEventArgs;
import kd.bos.form.field.events.BeforeChangeMainOrgEventArgs;
import kd.bos.form.field.events.MainOrgChangeListener;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.param.ParameterReader;
import kd.bos.testing.TestHost;

/** Main org change: confirm on desktop, then clear or switch as the bill parameter says. */
public class MainOrgEditTest {

    /**
     * Used as both the entity name and the form id.
     */
    private static final String BILL = "demo_mo";

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        BasedataEntityType org = TestHost.basedata("demo_org");
        for (long id : new long[] { 100, 200 }) {
            // Each org's number is "ORG" followed by its id, for example "ORG200".
            TestHost.save(org, "id", id, "number", "ORG" + id);
        }
        BillEntityType bill = new BillEntityType(BILL);
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        MainOrgProp mainOrg = bill.registerProperty(new MainOrgProp("org", "demo_org"));
        // This display name appears in the mobile notices about unknown and cleared numbers.
        mainOrg.setDisplayName(new LocaleString("Sales org"));
        bill.registerProperty(new TextProp("remark"));
        // Marks "org" as the bill's main org field.
        bill.setMainOrg("org");
        EntityMetadataCache.putDataEntityType(bill);
        MainOrgEdit design = new MainOrgEdit();
        design.setKey("org");
        TestHost.putForm(BILL, BILL, design);
    }

    @AfterEach
    public void tearDown() {
        // Resets the bill parameters that one test changes, for example exchangemainorg_clearbill.
        ParameterReader.registerBillParameter(BILL, new HashMap<String, Object>());
    }

    /**
     * Serves desktop and mobile show parameters alike, and clears the actions of setting org 100
     * and remark "draft".
     */
    private FormView open(BillShowParameter p) {
        p.setFormId(BILL);
        FormView view = (FormView) TestHost.open(p);
        view.getModel().setItemValueByID("org", 100L);
        view.getModel().setValue("remark", "draft");
        TestHost.proxy(view).clear();
        return view;
    }

    private static Object orgId(FormView view) {
        return ((DynamicObject) view.getModel().getValue("org")).getPkValue();
    }

    /**
     * Returns the argument map of the last showNotificationMessage action, or null if none was
     * recorded.
     */
    private static Map<?, ?> lastNotice(FormView view) {
        Map<?, ?> notice = null;
        for (ClientAction a : TestHost.actions(view)) {
            if (ClientActions.showNotificationMessage.equals(a.getMethod())) {
                notice = (Map<?, ?>) a.getArgs().get(0);
            }
        }
        return notice;
    }

    @Test
    public void changingTheOrgAsksFirstThenClearsTheBillForTheNewOrg() {
        FormView view = open(new BillShowParameter());
        MainOrgEdit org = view.getControl("org");

        // On desktop the change is held until the confirmation "exchange_org_clear" is answered.
        org.setItemByIdFromClient(Arrays.asList((Object) "200"));
        assertEquals(100L, orgId(view), "nothing changes before the answer");
        assertEquals(1, view.getConfirmCallBacks().size());
        view.answerConfirm("exchange_org_clear", MessageBoxResult.Yes);

        assertEquals(200L, orgId(view), "the new bill has the new org");
        assertNull(view.getModel().getValue("remark"), "the bill was cleared");
        String actions = TestHost.actions(view).toString();
        // Clearing sends a bill status and a reset to the client.
        assertTrue(actions.contains("setBillStatus[") && actions.contains("reset[null]"), actions);
    }

    @Test
    public void withoutClearingTheOrgIsSwitchedKeepingDataUnlessAListenerOrTheLookupRefuses() {
        // With clearing turned off, the confirmation id becomes "exchange_org_auto_switch".
        ParameterReader.registerBillParameter(BILL, Collections.<String, Object>singletonMap("exchangemainorg_clearbill", false));
        FormView view = open(new BillShowParameter());
        MainOrgEdit org = view.getControl("org");
        List<String> told = new ArrayList<>();
        // A one-element array, so the listener sees values the test sets later.
        String[] refuse = { null };
        org.addMainOrgChangeListener(new MainOrgChangeListener() {
            @Override
            public void beforeChangeMainOrg(BeforeChangeMainOrgEventArgs e) {
                told.add("before");
                e.setCancel(refuse[0] != null);
                e.setMessage(refuse[0]);
            }

            @Override
            public void afterChangeMainOrg(AfterChangeMainOrgEventArgs e) {
                told.add("after");
            }
        });

        org.setItemByIdFromClient(Arrays.asList((Object) "200"));
        // Cancel changes nothing and calls no listener, so told holds only the before and after of
        // the Yes below.
        view.answerConfirm("exchange_org_auto_switch", MessageBoxResult.Cancel);
        assertEquals(100L, orgId(view), "no: nothing changes");
        org.setItemByIdFromClient(Arrays.asList((Object) "200"));
        view.answerConfirm("exchange_org_auto_switch", MessageBoxResult.Yes);
        assertEquals(200L, orgId(view));
        assertEquals("draft", view.getModel().getValue("remark"), "switching keeps the bill's data");
        assertEquals(Arrays.asList("before", "after"), told);

        // A cancelling listener with a message keeps org 200, and its message is shown to the
        // user.
        refuse[0] = "locked by plugin";
        org.setItemByIdFromClient(Arrays.asList((Object) "100"));
        view.answerConfirm("exchange_org_auto_switch", MessageBoxResult.Yes);
        assertEquals(200L, orgId(view));
        assertTrue(TestHost.actions(view).toString().contains("content=locked by plugin"));

        refuse[0] = null;
        TestHost.proxy(view).clear();
        // No org has id 300, so the switch ends in a tip notice shown for 5000 ms and the org
        // stays 200.
        org.setItemByIdFromClient(Arrays.asList((Object) "300"));
        view.answerConfirm("exchange_org_auto_switch", MessageBoxResult.Yes);
        assertEquals(200L, orgId(view), "an org that cannot be loaded is not set");
        Map<?, ?> tip = lastNotice(view);
        assertEquals("tip", tip.get("type"));
        assertEquals(5000, tip.get("showTime"));
    }

    @Test
    public void mobileActsAtOnceAndTypedNumbersMustNameAKnownOrg() {
        FormView view = open(new MobileBillShowParameter());
        MainOrgEdit org = view.getControl("org");

        org.setItemByIdFromClient(Arrays.asList((Object) "200"));
        // On mobile the change needs no answer and clears the bill at once, as the null remark
        // shows.
        assertEquals(200L, orgId(view), "no confirmation on mobile");
        assertNull(view.getModel().getValue("remark"));

        // An unknown number leaves the org and shows a notice for 2000 ms that names the field.
        org.setItemByNumber("ORGX");
        assertEquals(200L, orgId(view));
        Map<?, ?> tip = lastNotice(view);
        assertEquals("\"Sales org\"不存在。", tip.get("content"));
        assertEquals(2000, tip.get("showTime"));
        // A blank number is refused with a notice, not treated as clearing the field.
        org.setItemByNumber(" ");
        assertEquals("Sales org不允许清空。", lastNotice(view).get("content"));
        view.getModel().setValue("remark", "kept");
        // The number matches without regard to case, so this is no change and the remark stays
        // "kept".
        org.setItemByNumber("org200");
        assertEquals("kept", view.getModel().getValue("remark"), "the same number in other case is no change");
        org.setItemByNumber("ORG100");
        assertEquals(100L, orgId(view));
    }

    @Test
    public void anOrgWithItsOwnLayoutSchemeReopensTheBillInThatLayout() {
        TestHost.putForm("demo_mo_layout", BILL, new MainOrgEdit());
        // Org 200 gets layout scheme 9 with the form "demo_mo_layout".
        kd.bos.base.BillLayoutScheme.assign(BILL, 200, 0,
                new kd.bos.entity.bill.BillLayoutSchemeAssignEntity(9L, "S9"), "demo_mo_layout");
        try {
            FormView view = open(new BillShowParameter());
            MainOrgEdit org = view.getControl("org");
            org.setItemByNumber("ORG200");
            // Confirming the layout change shows the bill in the org's layout form with scheme 9
            // and passes the new org id as "mainOrgId".
            view.answerConfirm("exchange_layout", MessageBoxResult.Yes);
            BillShowParameter layout = (BillShowParameter) view.getShownForms().get(0);
            assertEquals("demo_mo_layout", layout.getFormId());
            assertEquals(9L, layout.getLayoutSchemeId());
            assertEquals((Object) 200L, layout.getCustomParam("mainOrgId"));
            // The current view keeps org 100; only the reopened bill takes org 200.
            assertEquals(100L, orgId(view), "the reopened bill takes the org");
        } finally {
            // Cleared in finally so the assignment does not reach other tests.
            kd.bos.base.BillLayoutScheme.clear();
        }
    }
}
