/*
 * Tests that renderGridConfig lays a user's per-container field settings over the client form
 * metadata. Listed fields are reordered by seq, hidden ones are sent with vi 0, and fields or
 * containers not in the metadata are ignored. The metadata tree is stored as JSON and the view is
 * opened with the headpanel and total controls. The proxy is then cleared, so the only actions
 * left are those the render sends.
 */
package kd.bos.form.fieldconfig;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.testing.TestHost;

/** Column layout, the head part: a user's field settings laid over the form's containers. */
public class FieldConfigRenderUtilsTest {

    @BeforeEach
    public void setUp() {
        TestHost.reset();
    }

    /**
     * Metadata node with an id and, only when children are given, an items list in the given
     * order.
     */
    static Map<String, Object> item(String id, Object... children) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        if (children.length > 0) {
            m.put("items", Arrays.asList(children));
        }
        return m;
    }

    /**
     * One user setting for a field; a null seq or hide leaves that key out of the map entirely.
     */
    static Map<String, Object> field(String key, Integer seq, Boolean hide) {
        Map<String, Object> m = new HashMap<>();
        m.put("fieldKey", key);
        if (seq != null) {
            m.put("seq", seq);
        }
        if (hide != null) {
            m.put("hide", hide);
        }
        return m;
    }

    @Test
    public void userFieldSettingsReorderAndHideTheFieldsOfTheirContainer() {
        Map<String, Object> meta = item("t8_head", item("tabs", item("headpanel", item("billno"), item("date"), item("remark"))),
                item("total"));
        TestHost.metadata().putClientFormMeta("t8_head", SerializationUtils.toJsonString(meta));
        IFormView view = TestHost.open("t8_head", TestHost.control("headpanel"), TestHost.control("total"));
        TestHost.proxy(view).clear();

        Map<String, List<Map<String, Object>>> config = new LinkedHashMap<>();
        // remark moves to seq 1, billno is hidden and nosuch is not in headpanel; gone is not a
        // container in the metadata at all.
        config.put("headpanel", Arrays.asList(field("remark", 1, null), field("billno", null, true), field("nosuch", 2, null)));
        config.put("t8_head", Collections.singletonList(field("total", null, true)));
        config.put("gone", Collections.singletonList(field("x", 1, null)));
        FieldConfigRenderUtils.renderGridConfig(view, config);

        List<ClientAction> actions = TestHost.actions(view);
        assertEquals(2, actions.size(), "a container missing from the metadata gets nothing");
        List<String> items = new ArrayList<>();
        for (Object o : (List<?>) ((Map<?, ?>) actions.get(0).getArgs().get(0)).get("items")) {
            Map<?, ?> it = (Map<?, ?>) o;
            // Each item is written as id/seq and, when a vi key is present, /vi plus its value.
            items.add(it.get("id") + "/" + it.get("seq") + (it.containsKey("vi") ? "/vi" + it.get("vi") : ""));
        }
        assertEquals("headpanel", actions.get(0).getKey());
        // Hidden billno gets seq Integer.MAX_VALUE, which puts it last; date has no setting and
        // ends with seq 2 after remark's 1; nosuch is dropped.
        assertEquals(Arrays.asList("remark/1", "billno/" + Integer.MAX_VALUE + "/vi0", "date/2"), items);
        // total sits directly under the form node, so it is hidden by its own metadata update
        // carrying only vi 0.
        assertEquals("updateControlMetadata[total][{vi=0}]", actions.get(1).toString(), "a field of the form itself is hidden alone");
    }
}
