/*
 * Tests how dynamic plugins bound to a form are looked up and cached. Bindings are registered
 * straight on the DynamicPluginServiceImpl that ServiceFactory returns. FormDynamicPluginCache
 * filters them by form number, interface type, event and client, in registration order. It keeps
 * returning a cached list until clearCacheByDynPluginIds, clearCacheByDynPluginBindIds or
 * batchClearCache drops it. FormDynamicPluginReader writes an event-grouped map, or "{}" when
 * nothing is bound, into form runtime metadata and reads that stored copy back before looking at
 * the bindings again.
 */
package kd.bos.form.dynplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.RuntimeMetaType;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynamicPluginService;
import kd.bos.service.dynplugin.DynamicPluginServiceImpl;
import kd.bos.testing.TestHost;

/** Dynamic plugins of a form. */
public class FormDynamicPluginCacheTest {
    private static final String AFTER = "afterBindData";
    /** Bindings stay registered for the whole run, so every test uses form numbers of its own. */
    private String form;

    @BeforeEach
    public void setUp() {
        // The account id from the fresh host makes the form number unique per test, since
        // registered bindings are never removed.
        form = "dyn_" + TestHost.reset().getAccountId();
    }

    /**
     * Arguments in order: plugin id, binding id, form number, interface type, event, client and
     * plugin class name.
     */
    private static void bind(String id, String bindId, String form, String itype, String event, String client, String cls) {
        ((DynamicPluginServiceImpl) ServiceFactory.getService(DynamicPluginService.class))
                .register(new DynPlugin(id, bindId, form, itype, event, client, cls));
    }

    private static List<String> classes(List<DynPlugin> plugins) {
        List<String> names = new ArrayList<>();
        for (DynPlugin p : plugins) {
            names.add(p.getClassName());
        }
        return names;
    }

    private List<String> cached(String event, String client) {
        // Always asks with interface type "1"; the other interface type is queried directly below.
        return classes(FormDynamicPluginCache.getDynamicPlugins(form, "1", event, client));
    }

    @Test
    public void bindingsOfFormEventAndClientInOrderAndNewOnesAfterClear() {
        bind(form + "p1", form + "b1", form, "1", AFTER, "1", "a.A");
        bind(form + "p2", form + "b2", form, "1", "beforeBindData", "1", "a.B");
        bind(form + "p3", form + "b3", form, "1", AFTER, "1", "a.C");
        bind(form + "p4", form + "b4", form, "1", AFTER, "2", "a.Mobile");
        bind(form + "p5", form + "b5", form, "2", AFTER, "1", "a.Bill");

        // Only p1 and p3 match event, client "1" and type "1". p2 has another event, p4 another
        // client and p5 another type.
        assertEquals(Arrays.asList("a.A", "a.C"), cached(AFTER, "1"));
        assertEquals(Collections.singletonList("a.B"), cached("beforeBindData", "1"));
        assertEquals(Collections.singletonList("a.Mobile"), cached(AFTER, "2"));
        assertEquals(Collections.singletonList("a.Bill"),
                classes(FormDynamicPluginCache.getDynamicPlugins(form, "2", AFTER, "1")));
        assertTrue(cached("beforeDoOperation", "1").isEmpty());
        assertTrue(FormDynamicPluginCache.getDynamicPlugins(form + "x", "1", AFTER, "1").isEmpty());

        // p6 matches too, but the first lookup already cached the list, so it stays hidden until a
        // clear names p6.
        bind(form + "p6", form + "b6", form, "1", AFTER, "1", "a.D");
        assertEquals(Arrays.asList("a.A", "a.C"), cached(AFTER, "1"), "cached until cleared");
        FormDynamicPluginCache.clearCacheByDynPluginIds(Collections.<Object>singletonList(form + "p6"));
        assertEquals(Arrays.asList("a.A", "a.C", "a.D"), cached(AFTER, "1"));

        bind(form + "p7", form + "b7", form, "1", AFTER, "1", "a.E");
        assertEquals(3, cached(AFTER, "1").size());
        // Clearing by binding id works the same way: b7 belongs to p7, which then shows up.
        FormDynamicPluginCache.clearCacheByDynPluginBindIds(Collections.<Object>singletonList(form + "b7"));
        assertEquals(Arrays.asList("a.A", "a.C", "a.D", "a.E"), cached(AFTER, "1"));

        bind(form + "p8", form + "b8", form, "1", AFTER, "2", "a.Mobile2");
        // With a null list nothing is cleared, so the client "2" list still has one plugin and not
        // p8.
        FormDynamicPluginCache.batchClearCache(null);
        assertEquals(1, cached(AFTER, "2").size());
        Map<String, String> info = new HashMap<>();
        info.put("formNumber", form);
        info.put("interfacetype", "1");
        info.put("client", "2");
        // Clears only the entry for this form, type "1" and client "2", so p8 appears while the
        // client "1" list stays cached.
        FormDynamicPluginCache.batchClearCache(Collections.singletonList(info));
        assertEquals(Arrays.asList("a.Mobile", "a.Mobile2"), cached(AFTER, "2"));
        assertEquals(4, cached(AFTER, "1").size(), "other clients stay cached");
    }

    @Test
    public void readerStoresGroupedMapOrEmptyMarkerAndReadsItBack() {
        FormDynamicPluginReader reader = new FormDynamicPluginReader();
        // With nothing bound, the reader still stores "{}" under the key made from the two "1"
        // arguments.
        assertTrue(reader.getDynamicPluginMap(form, "1", "1").isEmpty());
        assertEquals("{}", TestHost.metadata().loadFormRuntimeMeta(form, RuntimeMetaType.DynPlugin.getValue(), "1-1"));

        bind(form + "p1", form + "b1", form, "1", AFTER, "1", "a.A");
        // p1 is ignored because the stored "{}" is read before the bindings are.
        assertTrue(reader.getDynamicPluginMap(form, "1", "1").isEmpty(), "the stored marker is read first");

        // Dropping the stored marker lets the next call build the map from the current bindings,
        // grouped by event.
        reader.clearCache(form, "1", "1");
        bind(form + "p2", form + "b2", form, "1", "beforeBindData", "1", "a.B");
        bind(form + "p3", form + "b3", form, "1", AFTER, "1", "a.C");
        Map<String, List<DynPlugin>> built = reader.getDynamicPluginMap(form, "1", "1");
        assertEquals(Arrays.asList("a.A", "a.C"), classes(built.get(AFTER)));
        assertEquals(Collections.singletonList("a.B"), classes(built.get("beforeBindData")));

        bind(form + "p4", form + "b4", form, "1", AFTER, "1", "a.D");
        // p4 is absent, so this map came from the stored JSON, which keeps each plugin's binding
        // id.
        Map<String, List<DynPlugin>> stored = reader.getDynamicPluginMap(form, "1", "1");
        assertEquals(Arrays.asList("a.A", "a.C"), classes(stored.get(AFTER)), "parsed from the stored JSON");
        assertEquals(form + "b3", stored.get(AFTER).get(1).getBindId());
    }
}
