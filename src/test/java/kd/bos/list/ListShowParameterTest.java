/*
 * Tests ListShowParameter and MobileListShowParameter opening the list of a bill. The parameter
 * takes the list form named in the bill's list or mobile list runtime config as its form id, along
 * with that config's caption and plugins. It builds client metas whose list, toolbar,
 * selected-list and filter controls depend on lookup and multi-select. setUp stores demo_bill's
 * list config and a toolbar with one item, tbladd; the mobile test adds its own mobile config.
 * With no list config, the generic bos_list is used and captioned by the entity name, while a
 * mobile list then fails.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.product.GalaxyExtPointProvider;
import kd.bos.service.operation.trash.DataTrashViewService;
import kd.bos.testing.TestHost;

/** Open a list or lookup. */
@SuppressWarnings("unchecked")
public class ListShowParameterTest {

    /** A list plugin declared in the bill's list config. */
    public static class OrderListPlugin extends AbstractFormPlugin {
    }

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        // The display name Orders is not the expected caption here, because the list config
        // carries its own.
        TestHost.entity("demo_bill", "billno").setDisplayName(new LocaleString("Orders"));
        TestHost.putForm("demo_bill", "demo_bill");
        // Generic list forms, one for desktop and one for mobile, each holding the billlistap list
        // control.
        TestHost.putForm("bos_list", null, TestHost.control("billlistap"));
        TestHost.putForm("bos_moblist", null, TestHost.control("billlistap"));
        // the bill's list config, as the designer stores it
        FormConfig listConfig = new FormConfig();
        // Names the list form the parameter switches its form id to.
        listConfig.setListFormId("bos_list");
        listConfig.setCaption(new LocaleString("销售订单"));
        // The plugin is given by class name; the opened view must create an OrderListPlugin from
        // it.
        Plugin plugin = new Plugin();
        plugin.setClassName(OrderListPlugin.class.getName());
        listConfig.getPlugins().add(plugin);
        // Stored as demo_bill's runtime meta of List type under the key Config; the toolbar below
        // goes under the key ToolBar.
        TestHost.metadata().putFormRuntimeMeta("demo_bill", RuntimeMetaType.List.getValue(), "Config",
                ControlTypes.toJsonString(listConfig));
        Map<String, Object> toolbar = new HashMap<>();
        toolbar.put("items", Collections.singletonList(Collections.singletonMap("id", "tbladd")));
        TestHost.metadata().putFormRuntimeMeta("demo_bill", RuntimeMetaType.List.getValue(), "ToolBar",
                SerializationUtils.toJsonString(toolbar));
    }

    /**
     * The metas.items list of a client config, which holds the control descriptions.
     */
    private static List<Map<String, Object>> items(Map<String, Object> config) {
        return (List<Map<String, Object>>) ((Map<String, Object>) config.get("metas")).get("items");
    }

    /**
     * The item with the given id, or null when the config does not send that control.
     */
    private static Map<String, Object> item(Map<String, Object> config, String id) {
        return items(config).stream().filter(i -> id.equals(i.get("id"))).findFirst().orElse(null);
    }

    @Test
    public void opensBillListWithListConfigMergedIn() {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("demo_bill");

        // Runs createView, initialize and updateView, as the host does.
        IFormView view = TestHost.open(p);

        assertEquals(ListView.class, view.getClass());
        assertEquals("bos_list", p.getFormId());
        // The caption comes from the list config, not from the entity's display name.
        assertEquals("销售订单", p.getCaption());
        assertTrue(((FormView) view).getPlugins().stream().anyMatch(x -> x instanceof OrderListPlugin));
        assertNotNull(view.getControl("billlistap"));

        Map<String, Object> config = p.createClientConfig(new HashMap<>());
        assertEquals("demo_bill", config.get("billFormId"));
        // The client caption is the list config caption with 列表 appended.
        assertEquals("销售订单列表", ((LocaleString) config.get("caption")).getDefaultItem());
        // multiSelect was never set, so a plain list defaults to multi-select.
        assertEquals(true, item(config, ListShowParameter.BILLLISTID).get("ismul"));
        assertNotNull(item(config, ListShowParameter.TOOLBARID), "the bill's list toolbar");
        // Outside a lookup there is no selected-items list and no isf7 key.
        assertNull(item(config, ListShowParameter.F7SELECTEDLISTID));
        assertFalse(config.containsKey("isf7"));

        // the recycle-bin item shows once, however often the list opens
        DataTrashViewService.registerTrashItem("demo_bill", Collections.singletonMap("id", "tbltrash"));
        // First build; the second build below must not add tbltrash again.
        p.createClientConfig(new HashMap<>());
        List<Map<String, Object>> bar = (List<Map<String, Object>>) item(p.createClientConfig(new HashMap<>()), ListShowParameter.TOOLBARID).get("items");
        // The stored tbladd item is followed by tbltrash, which appears once.
        assertEquals("[tbladd, tbltrash]", bar.stream().map(i -> i.get("id")).collect(Collectors.toList()).toString());
    }

    @Test
    public void lookupListIsSingleSelectEditWithoutToolbarUnlessTheExtensionAllowsIt() {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("demo_bill");
        p.setLookUp(true);
        p.setMultiSelect(false);

        Map<String, Object> config = p.createClientConfig(new HashMap<>());
        assertEquals(1, config.get("status"));
        assertEquals(true, config.get("isf7"));
        // A lookup sends status 1 and pageMode 2, and adds the selected-items list and a filter
        // container marked islk.
        assertEquals(2, config.get("pageMode"));
        assertEquals(false, item(config, ListShowParameter.BILLLISTID).get("ismul"));
        assertNotNull(item(config, ListShowParameter.F7SELECTEDLISTID));
        assertEquals(true, item(config, ListShowParameter.FILTERCONTAINERID).get("islk"));
        assertNull(item(config, ListShowParameter.TOOLBARID), "no extension: no toolbar on a lookup");

        // The extension accepts only demo_bill, so a lookup of that bill keeps its toolbar.
        GalaxyExtPointProvider.register(ListShowParameterExt.class, billFormId -> "demo_bill".equals(billFormId));
        ListShowParameter p2 = new ListShowParameter();
        p2.setBillFormId("demo_bill");
        // p2 leaves multi-select at its default; only the toolbar is checked.
        p2.setLookUp(true);
        assertNotNull(item(p2.createClientConfig(new HashMap<>()), ListShowParameter.TOOLBARID));
    }

    @Test
    public void withoutListConfigTheGenericListTakesTheEntityName() {
        // demo_other has no stored list config, so the parameter falls back to bos_list.
        TestHost.entity("demo_other").setDisplayName(new LocaleString("Others"));
        TestHost.putForm("demo_other", "demo_other");
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("demo_other");
        // initFormConfig alone resolves the form id and config without opening a view.
        p.initFormConfig();
        assertEquals("bos_list", p.getFormId());
        assertEquals("Others", p.getFormConfig().getCaption().getDefaultItem());

        // An open request of type list carrying billFormId builds a ListShowParameter.
        Map<String, Object> open = new HashMap<>();
        open.put("type", "list");
        open.put("billFormId", "demo_bill");
        FormShowParameter created = FormShowParameter.createFormShowParameter(open);
        assertEquals(ListShowParameter.class, created.getClass());
        assertEquals("demo_bill", ((ListShowParameter) created).getBillFormId());
    }

    @Test
    public void mobileListMergesMobileConfigAndIsSingleSelect() {
        // The mobile config names bos_moblist and adds a menu that is sent under metas.menu.
        FormConfig mob = new FormConfig();
        mob.setListFormId("bos_moblist");
        mob.setCaption(new LocaleString("Orders"));
        mob.setMenu(Collections.singletonMap("id", "mobmenu"));
        // Stored under the MobList runtime type, next to the List config from setUp.
        TestHost.metadata().putFormRuntimeMeta("demo_bill", RuntimeMetaType.MobList.getValue(), "Config",
                SerializationUtils.toJsonString(mob));
        MobileListShowParameter p = new MobileListShowParameter();
        p.setBillFormId("demo_bill");

        IFormView view = TestHost.open(p);

        assertEquals(MobileListView.class, view.getClass());
        assertEquals("bos_moblist", p.getFormId());
        assertEquals("Orders", p.getFormConfig().getCaption().getDefaultItem());
        Map<String, Object> config = p.createClientConfig(new HashMap<>());
        assertEquals("mobile", config.get("clienttype"));
        assertEquals("mobmenu", ((Map<String, Object>) ((Map<String, Object>) config.get("metas")).get("menu")).get("id"));
        List<Map<String, Object>> items = items(config);
        // Only the list control is sent, and it is single-select.
        assertEquals(1, items.size());
        assertEquals("billlistap", items.get(0).get("id"));
        assertEquals(false, items.get(0).get("ismul"));

        // With multi-select on, the mobile config sends no items at all.
        p.setMultiSelect(true);
        assertTrue(items(p.createClientConfig(new HashMap<>())).isEmpty());
    }

    @Test
    public void mobileListWithoutMobileConfigFails() {
        // setUp stored only a desktop list config, so no mobile config is found.
        MobileListShowParameter p = new MobileListShowParameter();
        p.setBillFormId("demo_bill");
        assertThrows(KDException.class, p::initFormConfig);
        // The form id is already bos_moblist when initFormConfig throws.
        assertEquals("bos_moblist", p.getFormId());
    }
}
