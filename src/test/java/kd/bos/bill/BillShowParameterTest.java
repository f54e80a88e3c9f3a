/*
 * Tests how a BillShowParameter opens a bill form and what it reports. It covers the view class
 * and data it creates, the status it sends to the client, its JSON round trip, the permission item
 * it picks from pk, status and copy flag, and when the audit-log plugin joins the form's plugins.
 * setUp resets TestHost and registers a demo_bill entity with a billno field. It also registers a
 * form whose config has model type "bill" and whose root holds one btnok control, so every test
 * starts from the same form.
 */
package kd.bos.bill;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.aduitlog.AduitBizLogPlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.testing.TestHost;

/** Open a bill. */
public class BillShowParameterTest {
    /**
     * Kept so the audit test can set a tenant property for the tenant of the request context that
     * reset returned.
     */
    private RequestContext rc;

    @BeforeEach
    public void setUp() {
        rc = TestHost.reset();
        TestHost.entity("demo_bill", "billno");
        FormConfig config = TestHost.config("demo_bill");
        // The audit-log test depends on this "bill" model type, and its last part switches a
        // config to "form" to show that the plugin is then left out.
        config.setModelType("bill");
        TestHost.putForm("demo_bill", config, TestHost.root("demo_bill", TestHost.control("btnok")));
    }

    @Test
    public void opensBillViewWithNewDataAndStatusInStep() {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("demo_bill");
        p.setStatus(OperationStatus.EDIT);

        // TestHost.open creates and initializes the view from the parameter, so the checks below
        // see a BillView whose model holds a demo_bill entity.
        IFormView view = TestHost.open(p);

        assertEquals(BillView.class, view.getClass());
        assertEquals("demo_bill", view.getModel().getDataEntity().getDataEntityType().getName());
        // setStatus(EDIT) also set the bill status, and the client config carries it as "status",
        // here 1.
        assertEquals(BillOperationStatus.EDIT, p.getBillStatus());
        assertEquals(1, p.createClientConfig(new HashMap<>()).get("status"));
    }

    @Test
    public void clientStatusIsTheBillStatusEvenForNewAndSubmitted() {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("demo_bill");
        // With no status set, the client config still gets a "status" entry, 0 here.
        assertEquals(0, p.createClientConfig(new HashMap<>()).get("status"), "a new bill still sends its status");

        // setBillStatus changes only the bill status: the form status stays ADDNEW while the
        // client "status" becomes 4.
        p.setBillStatus(BillOperationStatus.AUDIT);
        assertEquals(OperationStatus.ADDNEW, p.getStatus(), "setBillStatus leaves the form status");
        assertEquals(4, p.createClientConfig(new HashMap<>()).get("status"));

        // The bill status survives toJsonString and fromJsonString, and the round trip gives back
        // a BillShowParameter.
        BillShowParameter back = (BillShowParameter) FormShowParameter.fromJsonString(FormShowParameter.toJsonString(p));
        assertEquals(BillOperationStatus.AUDIT, back.getBillStatus());
    }

    @Test
    public void permissionItemFromPkIdCopyAndStatus() {
        BillShowParameter p = new BillShowParameter();
        assertEquals("47156aff000000ac", p.getPermissionItemId(), "no pk: new");
        p.setPkId(100L);
        p.setStatus(OperationStatus.EDIT);
        assertEquals("4715a0df000000ac", p.getPermissionItemId(), "pk and edit: modify");
        p.setStatus(OperationStatus.VIEW);
        assertEquals("47150e89000000ac", p.getPermissionItemId(), "pk and view: view");
        // With the copy flag set, the id is the one the no-pk case expects, even with pk 100 and
        // VIEW status.
        p.setCustomParam("iscopy", "true");
        assertEquals("47156aff000000ac", p.getPermissionItemId(), "copy: new");
    }

    private static long auditPlugins(FormConfig config) {
        // Counts matches by class name, so the test can tell whether createClientConfig added the
        // audit plugin and how many times.
        return config.getPlugins().stream().filter(pl -> AduitBizLogPlugin.class.getName().equals(pl.getClassName())).count();
    }

    @Test
    public void auditLogPluginOnlyWhenTenantPropertyIsTrueAndModelIsBillOrBase() {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("demo_bill");
        p.createClientConfig(new HashMap<>());
        assertEquals(0, auditPlugins(p.getFormConfig()), "property off");

        SystemPropertyUtils.setProptyByTenant("aduitlog.showform.enable", "true", rc.getTenantId());
        // Two calls with the property on check that the plugin is added once, not once per call.
        p.createClientConfig(new HashMap<>());
        p.createClientConfig(new HashMap<>());
        assertEquals(1, auditPlugins(p.getFormConfig()), "property on: added once");
        IFormView view = TestHost.open(p);
        assertTrue(((FormView) view).getPlugins().stream().anyMatch(x -> x instanceof AduitBizLogPlugin));

        BillShowParameter form = new BillShowParameter();
        form.setFormId("demo_bill");
        // initFormConfig runs first so the model type can be set to "form" before
        // createClientConfig; with the property still on, no plugin is added.
        form.initFormConfig();
        form.getFormConfig().setModelType("form");
        form.createClientConfig(new HashMap<>());
        assertEquals(0, auditPlugins(form.getFormConfig()), "not a bill or base model");
    }
}
