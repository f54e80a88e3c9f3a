/*
 * Tests that an organisation field opens a picker limited to the orgs the user's field data rule
 * allows, passes the org function along, and shows a picked org by a full name built from its
 * parent chain. setUp makes three orgs with Group as the parent of Sales and Plant, a bill whose
 * org field displays fullname, and a view rule for user 1 on that field. tearDown clears the rule
 * so it cannot reach other tests. A desktop click opens a list form, while a mobile click opens a
 * mobile org form whose filter travels as a serialized string.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.testing.TestHost;

/** Organisation field. */
public class OrgEditTest {

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        BasedataEntityType org = BasedataEditTest.basedata("bos_org", "G", "Group", "S", "Sales", "P", "Plant");
        org.registerProperty(new BasedataProp("parent", "bos_org"));
        // Orgs 2 and 3 get org 1 as parent, and this chain is what makes the full name of Sales
        // read Group_Sales.
        for (DynamicObject o : ORM.create().find("bos_org", new QFilter[] {new QFilter("id", "in", Arrays.asList(2L, 3L))})) {
            o.set("parent", ORM.create().find("bos_org", new QFilter[] {new QFilter("id", "=", 1L)}).get(0));
        }
        BillEntityType bill = new BillEntityType("orgf_bill");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        bill.registerProperty(new OrgProp("org", "bos_org")).setDisplayProp("fullname");
        EntityMetadataCache.putDataEntityType(bill);
        OrgEdit edit = new OrgEdit();
        edit.setKey("org");
        // Org function 01 reaches the picker as orgFuncId.
        edit.setOrgFunc("01");
        edit.setDisplayProp("fullname");
        TestHost.putForm("orgf_bill", "orgf_bill", edit);
        // the user may pick Sales and Plant only
        PermissionServiceImpl.setFieldDataRule(1L, "orgf_bill", "org", PermissionServiceImpl.VIEW_PERM_ITEM,
                new QFilter("id", "in", Arrays.asList(2L, 3L)));
    }

    @AfterEach
    public void tearDown() {
        PermissionServiceImpl.clear();
    }

    /**
     * Runs the picker's filters against bos_org, so the row count shows which orgs the user would
     * be offered.
     */
    private static List<DynamicObject> offered(List<QFilter> filters) {
        return ORM.create().find("bos_org", filters.toArray(new QFilter[0]));
    }

    @Test
    public void desktopOpensTheOrgListOfPermittedOrgsAndShowsThePickByFullName() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("orgf_bill");
        IFormView view = TestHost.open(p);
        OrgEdit org = view.getControl("org");
        org.click();
        // The click opens exactly one form, and on desktop it is the bos_org list.
        ListShowParameter list = (ListShowParameter) ((FormView) view).getShownForms().get(0);
        assertEquals("bos_org", list.getBillFormId());
        assertEquals("01", list.getCustomParam("orgFuncId"));
        assertEquals(true, list.getCustomParam("islockfunc"));
        assertEquals(2, offered(list.getListFilterParameter().getQFilters()).size(), "Sales and Plant");

        IFormView listView = TestHost.open(list);
        // Returning org 2 from the list sets the field; clearing the proxy after the close leaves
        // only the update's action to check.
        listView.returnDataToParent(BasedataEditTest.picked(2L));
        listView.close();
        TestHost.proxy(view).clear();
        view.updateView("org");
        // The bound value is an array holding the org number at index 0 and the display-property
        // text at index 1.
        Object[] shown = (Object[]) TestHost.actions(view).get(0).getArgs().get(1);
        assertEquals("S", shown[0]);
        assertEquals("Group_Sales", shown[1], "the full name from the top org down");
    }

    @Test
    public void mobileOpensTheMobileOrgForm() {
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId("orgf_bill");
        IFormView view = TestHost.open(p);
        ((OrgEdit) view.getControl("org")).click();
        FormShowParameter form = ((FormView) view).getShownForms().get(0);
        assertEquals("bos_mobileorglist", form.getFormId());
        assertEquals(true, form.getCustomParam("islookup"));
        assertEquals("01", form.getCustomParam("orgFuncId"));
        // On mobile the permission filter is carried as a serialized QFilter in _otherFilters_,
        // rebuilt here to count the offered orgs; the close callback names the field so the pick
        // returns to it.
        QFilter others = QFilter.fromSerializedString((String) form.getCustomParam("_otherFilters_"));
        assertEquals(2, offered(Arrays.asList(others)).size());
        assertEquals("org", form.getCloseCallBack().getControlKey());
    }
}
