/*
 * Checks that form controls survive storage in two ways. They are opened through the test host
 * from stored metadata, and they are converted to and from JSON and XML by ControlTypes. layout
 * builds the shared tree: containers, a control with custom properties, and a BinderMap linking
 * qty to qty1 and qty2. The tests read controls back by key, compare the serialised text after
 * round trips, and check how type tags and resource nodes inside map properties are resolved when
 * read.
 */
package kd.bos.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.testplugin.TestLabel;
import kd.bos.testing.TestHost;

/** ControlTypes, CoreControlTypes, FormDcBinder, BinderMap. */
class ControlTypesTest {

    @BeforeEach
    void setUp() {
        TestHost.reset();
    }

    /** root { box(Container) { f1(Control, custom tip + ext map) }, qty1(Container), qty, BinderMap qty -> qty1, qty2 } */
    private static FormRoot layout(String formId) {
        // f1 is hidden and carries both a plain tip and a nested map, so a round trip has to keep
        // both kinds of custom property.
        Control f1 = TestHost.control("f1");
        f1.setInvisible(true);
        f1.getCustomProperties().put("tip", "hello");
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("n", 3);
        ext.put("s", "t");
        f1.getCustomProperties().put("ext", ext);
        Container box = new Container();
        box.setKey("box");
        box.getItems().add(f1);
        Container qty1 = new Container();
        qty1.setKey("qty1");
        // The binder is stored under BinderMap.Key, the same key the view lookup uses later.
        BinderMap binder = new BinderMap();
        binder.setKey(BinderMap.Key);
        Map<String, List<String>> map = new HashMap<>();
        map.put("qty", Arrays.asList("qty1", "qty2"));
        binder.setMap(map);
        // Items go in as box, qty1, qty, binder; the JSON test reads the binder back at index 3.
        return TestHost.root(formId, box, qty1, TestHost.control("qty"), binder);
    }

    /**
     * Keys are collected in a TreeSet, so comparisons ignore the order in which controls come
     * back.
     */
    private static Set<String> keys(List<Control> controls) {
        Set<String> keys = new TreeSet<>();
        for (Control c : controls) {
            keys.add(c.getKey());
        }
        return keys;
    }

    @Test
    void openedFormGetsItsControlsBackFromStoredMetadata() {
        TestHost.putForm("ctl_open", TestHost.config(null), layout("ctl_open"));
        FormShowParameter p = new FormShowParameter();
        p.setFormId("ctl_open");

        IFormView view = TestHost.open(p);

        assertInstanceOf(Container.class, view.getControl("box"));
        Control f1 = view.getControl("f1");
        assertEquals(true, f1.isInvisible());
        assertEquals("hello", f1.getCustomProperties().get("tip"));
        BinderMap binder = view.getControl(BinderMap.Key);
        // Asking for Qty finds qty and qty1, and qty2 does not appear since the form has no such
        // control. Passing Container instead of Control narrows the result to qty1.
        assertEquals(new TreeSet<>(Arrays.asList("qty", "qty1")), keys(binder.getRelatedControl(view, "Qty", Control.class)));
        assertEquals(new TreeSet<>(Arrays.asList("qty1")), keys(binder.getRelatedControl(view, "Qty", Container.class)));
        // A binder with no map still returns the control of the given key itself.
        assertEquals(new TreeSet<>(Arrays.asList("f1")), keys(new BinderMap().getRelatedControl(view, "f1", Control.class)));
    }

    @Test
    void controlsRoundTripThroughJsonAndXml() {
        // The first JSON text is the reference. JSON read back must serialise to the same text,
        // XML must round-trip likewise, and JSON made from the XML copy must match the reference
        // too.
        String json = ControlTypes.toJsonString(layout("ctl_rt"));

        FormRoot fromJson = ControlTypes.fromJsonString(json);
        assertEquals(json, ControlTypes.toJsonString(fromJson));
        Control f1 = ((Container) fromJson.getItems().get(0)).getItems().get(0);
        // The number inside the nested map comes back as an Integer.
        assertEquals(Integer.valueOf(3), ((Map<?, ?>) f1.getCustomProperties().get("ext")).get("n"));
        assertInstanceOf(BinderMap.class, fromJson.getItems().get(3));

        String xml = ControlTypes.toXmlString(fromJson);
        FormRoot fromXml = (FormRoot) ControlTypes.fromXMLString(xml);
        assertEquals(xml, ControlTypes.toXmlString(fromXml));
        assertEquals(json, ControlTypes.toJsonString(fromXml));
    }

    @Test
    void typeTagsResolveByRegisteredSimpleNameOrByClassName() {
        ControlTypes.register("ctl.no.such.Control");   // logged, nothing registered
        // TestLabel was never registered, so no entity type is known under its simple name.
        assertNull(ControlTypes.getDataEntityType("TestLabel"));

        String dotted = "{\"_Type_\":\"kd.bos.form.testplugin.TestLabel\",\"Key\":\"lbl\","
                + "\"Text\":{\"zh_CN\":\"名称\",\"en_US\":\"Name\"}}";
        // A dotted type tag is loaded as a class name, so the label is built with both locale
        // texts.
        TestLabel label = ControlTypes.fromJsonString(dotted);
        assertEquals("Name", label.getText().getItem("en_US"));
        assertEquals("名称", label.getText().getItem("zh_CN"));

        // "TestLabel" is not registered and has no dot: read back as the root's item type, the
        // unknown entry kept in the control's custom properties.
        String root = "{\"_Type_\":\"FormRoot\",\"Items\":[" + ControlTypes.toJsonString(label) + "]}";
        FormRoot read = ControlTypes.fromJsonString(root);
        Control item = read.getItems().get(0);
        // The item is exactly Control, not a subclass.
        assertSame(Control.class, item.getClass());
        assertEquals("lbl", item.getKey());
        assertEquals("Name", ((Map<?, ?>) item.getCustomProperties().get("Text")).get("en_US"));
    }

    @Test
    void resourceNodesInMapPropertiesBecomeLocaleStrings() {
        // title has a dotted resId and texts; rows holds one resource and a plain string;
        // nested.inner also has a non-text value; deep has only en_US; noDot's resId has no dot.
        String json = "{\"_Type_\":\"FormShowParameter\",\"FormId\":\"ctl_ls\",\"CustomParams\":{"
                + "\"title\":{\"resId\":\"form.title_1\",\"zh_CN\":\"标题\",\"en_US\":null},"
                + "\"rows\":[{\"resId\":\"a.b.c\",\"zh_CN\":\"行\"},\"plain\"],"
                + "\"nested\":{\"inner\":{\"resId\":\"r.s\",\"zh_CN\":\"V\",\"n\":1},\"deep\":{\"resId\":\"d.e\",\"en_US\":\"D\"}},"
                + "\"noDot\":{\"resId\":\"abc\",\"zh_CN\":\"Z\"},\"top\":\"x\"}}";

        FormShowParameter p = (FormShowParameter) ControlTypes.fromJsonStringToObj(json);
        Map<String, Object> cp = p.getCustomParams();

        LocaleString title = (LocaleString) cp.get("title");
        // The resId splits at the first dot, so form.title_1 gives form and title_1, and a.b.c
        // gives a and b.c.
        assertEquals("form", title.getResName());
        assertEquals("title_1", title.getResourceId());
        assertEquals("标题", title.getItem("zh_CN"));
        LocaleString row = (LocaleString) ((List<?>) cp.get("rows")).get(0);
        assertEquals("a", row.getResName());
        assertEquals("b.c", row.getResourceId());
        assertEquals("plain", ((List<?>) cp.get("rows")).get(1));
        Map<?, ?> nested = (Map<?, ?>) cp.get("nested");
        assertInstanceOf(LinkedHashMap.class, nested.get("inner"));          // a non-text value: not a resource
        assertEquals("D", ((LocaleString) nested.get("deep")).getItem("en_US"));
        assertInstanceOf(LinkedHashMap.class, cp.get("noDot"));               // resId without a dot
        assertEquals("x", cp.get("top"));
    }
}
