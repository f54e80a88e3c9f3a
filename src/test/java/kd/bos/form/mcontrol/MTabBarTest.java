/*
 * Tests the mobile tab bar control on a demo_mtabs form opened with a bar keyed "tabbar" bound to
 * the "refresh" operation. setUp also inserts a designer row whose id resolves to the number
 * demo_order, and showForm turns that number into the form it opens. The tests cover the click
 * listener order, the show parameter chosen for each tab type, the gray app group table and
 * activating a child form. tearDown clears the app group system property so a gray setting can't
 * change another test's table.
 */
package kd.bos.form.mcontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.MobileListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.testing.TestHost;

/** Mobile tab bar. */
public class MTabBarTest {
    private IFormView view;
    private MTabBar bar;
    private String formId;

    @BeforeEach
    public void setUp() {
        // The account id from the reset makes the designer row id unique to this run.
        String run = TestHost.reset().getAccountId();
        MTabBar design = new MTabBar();
        design.setKey("tabbar");
        design.setOperationKey("refresh");
        view = TestHost.open("demo_mtabs", design);
        // Drops the actions recorded while opening, so assertions such as the exact action list in
        // the last test see only the test's own calls.
        TestHost.proxy(view).clear();
        bar = view.getControl("tabbar");
        // the form's designer record: its id resolves to its number
        formId = "fid_" + run;
        DB.execute(DBRoute.meta, "insert into T_META_FORMDESIGN (FId, FNumber) values (?, ?)", formId, "demo_order");
    }

    @AfterEach
    public void tearDown() {
        System.clearProperty(AppGroupUtils.APPGROUP_PROPERTY);
    }

    private List<FormShowParameter> shown() {
        return ((FormView) view).getShownForms();
    }

    /**
     * targetKey names the panel the tab's form opens into, which the open style's target key must
     * match.
     */
    private static Map<String, Object> args(String formId, String type) {
        Map<String, Object> args = new HashMap<>();
        args.put("formId", formId);
        args.put("type", type);
        args.put("targetKey", "tabpanel");
        return args;
    }

    @Test
    public void tabClickRunsOperationAndListenersThenOpensTheTabsFormInItsPanel() {
        List<String> events = new ArrayList<>();
        bar.addClickListener(new ClickListener() {
            @Override
            public void beforeClick(BeforeClickEvent evt) {
                events.add("before " + evt.getParamsMap().get(MTabBar.SELECTEDTAB));
                // Only the "locked" tab is cancelled, so home runs normally.
                evt.setCancel("locked".equals(evt.getParamsMap().get(MTabBar.SELECTEDTAB)));
            }

            @Override
            public void click(ClickEvent evt) {
                events.add("click " + evt.getParamsMap().get(MTabBar.SELECTEDTAB));
            }
        });

        bar.click("home");
        bar.click("locked");
        bar.showForm(args(formId, "mobilebill"));
        bar.activeTab("home");

        // A cancelled beforeClick stops both the click event and the operation.
        assertEquals("[before home, click home, before locked]", events.toString());
        assertEquals("[refresh]", ((FormView) view).getInvokedOperations().toString(), "a cancelled click runs no operation");
        MobileBillShowParameter bill = (MobileBillShowParameter) shown().get(0);
        // A mobilebill tab opens the resolved number plus "_mob".
        assertEquals("demo_order_mob", bill.getFormId());
        assertEquals(ShowType.InContainer, bill.getOpenStyle().getShowType());
        assertEquals("tabpanel", bill.getOpenStyle().getTargetKey());
        // activeTab only records an activeTab action with the bar key and tab key.
        assertEquals("activeTab[tabbar][home]", TestHost.actions(view).get(TestHost.actions(view).size() - 1).toString());
    }

    @Test
    public void eachMobileTypeOpensItsOwnParameterAndOtherTypesOpenNothing() {
        bar.showForm(args(formId, "mobilelist"));
        bar.showForm(args(formId, "mobileform"));
        bar.showForm(args(formId, "mobilebase"));
        // A "bill" tab, a "mobilereport" tab, an empty formId and an empty map each open nothing,
        // which leaves three shown forms.
        bar.showForm(args(formId, "bill"));
        bar.showForm(args(formId, "mobilereport"));
        bar.showForm(args("", "mobileform"));
        bar.showForm(new HashMap<>());

        assertEquals(3, shown().size());
        // A mobile list keeps the plain number as its bill form id; a mobile form opens the plain
        // number; a mobile base opens it with "_mob".
        assertEquals("demo_order", ((MobileListShowParameter) shown().get(0)).getBillFormId());
        assertEquals(MobileFormShowParameter.class, shown().get(1).getClass());
        assertEquals("demo_order", shown().get(1).getFormId());
        assertEquals(MobileBaseShowParameter.class, shown().get(2).getClass());
        assertEquals("demo_order_mob", shown().get(2).getFormId());
    }

    @Test
    public void grayAppGroupReadsTheGrayTableAndAnIdWithoutRowHasNoNumber() {
        // The gray table has its own row for the same id, with a different number.
        DB.execute(DBRoute.meta, "insert into T_META_FORMDESIGN_gray (FId, FNumber) values (?, ?)", formId, "demo_gray");
        // With the app group set to "gray" the number is read from the gray table; "defaultGroup"
        // reads the normal one.
        System.setProperty(AppGroupUtils.APPGROUP_PROPERTY, "gray");
        bar.showForm(args(formId, "mobilebill"));
        System.setProperty(AppGroupUtils.APPGROUP_PROPERTY, "defaultGroup");
        bar.showForm(args(formId, "mobilebill"));
        assertEquals("demo_gray_mob", shown().get(0).getFormId());
        assertEquals("demo_order_mob", shown().get(1).getFormId());

        // no row: the number is null, so a bill opens "null_mob" and a plain form cannot be named
        bar.showForm(args("fid_missing", "mobilebill"));
        assertEquals("null_mob", shown().get(2).getFormId());
        // A mobileform tab uses the number itself as its form id, so a missing row fails with a
        // NullPointerException instead of opening "null".
        assertThrows(NullPointerException.class, () -> bar.showForm(args("fid_missing", "mobileform")));
    }

    @Test
    public void activeFormGrantsRightActivatesTheChildAndSendsIt() {
        FormShowParameter child = new FormShowParameter();
        child.setFormId("demo_mtabs");
        // The child is opened as its own view; its page id is how activeForm finds it.
        IFormView childView = TestHost.open(child);
        Map<String, Object> args = new HashMap<>();
        args.put("pageId", child.getPageId());

        bar.activeForm(args);
        // Args with no pageId add nothing, as the single-entry action list below shows.
        bar.activeForm(new HashMap<>());

        assertTrue(child.isHasRight());
        assertEquals("activate", TestHost.actions(childView).get(TestHost.actions(childView).size() - 1).getMethod());
        // The parent records only sendFormAction for the child's page.
        assertEquals("[sendFormAction[" + child.getPageId() + "]]", TestHost.actions(view).toString());
    }
}
