/*
 * Opens forms through TestHost and checks the view class, its plugins and the client actions they
 * queue. It builds FormShowParameter from a map of open parameters and round-trips it through
 * JSON. It checks the client config a parameter produces. Forms are stored first with putForm, and
 * each test starts from a reset host.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDException;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.kwc.KWCFormRoot;
import kd.bos.kwc.KWCFormShowParameter;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.kwc.v1.view.KWCView;
import kd.bos.testing.TestHost;

/** Open a form. */
public class OpenFormTest {

    /** A form plugin as users write them: after binding it drives the form's button. */
    public static class DragPlugin extends AbstractFormPlugin {
        /**
         * Runs after data binding. Marking btnok draggable queues an updateControlMetadata action
         * keyed btnok, which the first test reads as the view's first action.
         */
        @Override
        public void afterBindData(EventObject e) {
            Control btn = getView().getControl("btnok");
            btn.setDraggable(true);
        }
    }

    @BeforeEach
    public void setUp() {
        TestHost.reset();
    }

    /**
     * Gives the config no entity and adds one plugin naming DragPlugin by class name, so opening
     * the form instantiates it.
     */
    private void putDemoForm(String formId) {
        FormConfig config = TestHost.config(null);
        config.setCaption(new LocaleString("Demo"));
        Plugin plugin = new Plugin();
        plugin.setClassName(DragPlugin.class.getName());
        config.getPlugins().add(plugin);
        TestHost.putForm(formId, config, TestHost.root(formId, TestHost.control("btnok")));
    }

    @Test
    public void opensFormWithPluginFromConfigAndRecordsControlCall() {
        putDemoForm("demo_form");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_form");

        IFormView view = TestHost.open(p);

        // A plain FormShowParameter opens a FormView, not a subclass.
        assertEquals(FormView.class, view.getClass());
        assertTrue(((FormView) view).getPlugins().get(0) instanceof DragPlugin);
        // Index 0 is the action DragPlugin queued; its first argument is the property map carrying
        // draggable true.
        ClientAction action = TestHost.actions(view).get(0);
        assertEquals(ClientActions.updateControlMetadata, action.getMethod());
        assertEquals("btnok", action.getKey());
        assertEquals(true, ((Map<?, ?>) action.getArgs().get(0)).get("draggable"));
    }

    @Test
    public void createFromOpenParameterAndJsonRoundTrip() throws Exception {
        FormConfig config = TestHost.config(null);
        config.setModelType("bill");
        // The bill model type is what makes createFormShowParameter return a BillShowParameter
        // below.
        TestHost.putForm("demo_bill", config, TestHost.root("demo_bill"));
        Map<String, Object> open = new HashMap<>();
        open.put("formId", "demo_bill");
        open.put("pkId", "100");
        // With a pkId present, Status "2" gives VIEW.
        open.put("Status", "2");
        open.put("caption", "Order 100");
        // customParams arrives URL-encoded JSON and is decoded into custom params; keys the
        // parameter does not know, like unknownkey, also land there.
        open.put("customParams", java.net.URLEncoder.encode("{\"a\":\"1\"}", "UTF-8"));
        open.put("unknownkey", "x");

        FormShowParameter p = FormShowParameter.createFormShowParameter(open);

        assertTrue(p instanceof BillShowParameter);
        assertEquals(OperationStatus.VIEW, p.getStatus());
        assertEquals("Order 100", p.getCaption());
        assertEquals("1", p.getCustomParam("a"));
        assertEquals("x", p.getCustomParam("unknownkey"));

        // Serialising and parsing back keeps the subclass, form id, status and custom params.
        FormShowParameter back = FormShowParameter.fromJsonString(FormShowParameter.toJsonString(p));
        assertTrue(back instanceof BillShowParameter);
        assertEquals("demo_bill", back.getFormId());
        assertEquals(OperationStatus.VIEW, back.getStatus());
        assertEquals("1", back.getCustomParam("a"));

        // a pkId with any other Status opens for editing; no formId is an error
        open = new HashMap<>();
        open.put("formId", "demo_bill");
        open.put("pkId", "100");
        assertEquals(OperationStatus.EDIT, FormShowParameter.createFormShowParameter(open).getStatus());
        assertThrows(KDException.class, () -> FormShowParameter.createFormShowParameter(new HashMap<>()));
    }

    @Test
    public void clientConfigCarriesCaptionFormIdOpenStyleAndStatus() {
        putDemoForm("demo_form");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_form");
        p.setPageId("page1");
        p.getOpenStyle().setShowType(ShowType.Modal);

        // With no caption set on the parameter, the caption comes from the stored config, "Demo".
        Map<String, Object> config = p.createClientConfig(new HashMap<>());
        assertEquals("Demo", ((LocaleString) config.get("caption")).getDefaultItem());
        assertEquals("demo_form", config.get("formId"));
        assertEquals("page1", config.get("pageId"));
        assertEquals(ShowType.Modal.getValue(), ((Map<?, ?>) config.get("openStyle")).get("showType"));
        assertFalse(config.containsKey("status"), "a new form sends no status");

        // An own caption overrides the config's, and once a status is set it is sent as its value.
        p.setCaption("Mine");
        p.setStatus(OperationStatus.VIEW);
        config = p.createClientConfig(new HashMap<>());
        assertEquals("Mine", ((LocaleString) config.get("caption")).getDefaultItem());
        assertEquals(OperationStatus.VIEW.getValue(), config.get("status"));
    }

    @Test
    public void kwcFormOpensKwcViewOnKwcRoot() {
        // A KWC form needs a KWCFormRoot as its root; btnok is added so getControl can find it on
        // the opened view.
        KWCFormRoot root = new KWCFormRoot();
        root.setKey("demo_kwc");
        root.getItems().add(TestHost.control("btnok"));
        TestHost.putForm("demo_kwc", TestHost.config(null), root);
        KWCFormShowParameter p = new KWCFormShowParameter();
        p.setFormId("demo_kwc");

        IFormView view = TestHost.open(p);

        assertEquals(KWCView.class, view.getClass());
        assertNotNull(((KWCView) view).getKWCFormRoot());
        assertNotNull(view.getControl("btnok"));
        // The KWC parameter marks its client config with type kwcform.
        assertEquals("kwcform", p.createClientConfig(new HashMap<>()).get("type"));
    }
}
