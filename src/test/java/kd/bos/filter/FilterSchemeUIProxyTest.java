/*
 * Tests FilterSchemeUIProxy on a list that FilterGridTest opens with a "filtercontainerap" filter
 * container. It covers saving schemes through validation and name checks, then listing,
 * defaulting, sharing and deleting them. Each step is checked three ways: by the client actions
 * TestHost records for the view, by the stored schemes read back through SchemeQuery, and by the
 * filter model's own and shared scheme lists. The current user is switched with user(), and what a
 * call is allowed to do depends on whether that user owns the scheme.
 */
package kd.bos.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGridTest;
import kd.bos.form.control.events.filter.FilterSchemeDto;
import kd.bos.form.control.events.filter.SchemeValidateListener;
import kd.bos.list.query.SchemeQuery;
import kd.bos.list.query.SchemeWriter;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.FilterModel;
import kd.bos.testing.TestHost;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.userconfig.UserConfigWriter;

/** Filter schemes. */
@SuppressWarnings("unchecked")
public class FilterSchemeUIProxyTest {

    private IFormView view;
    private IFilterModel model;
    private FilterSchemeUIProxy proxy;

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        FilterGridTest.orderEntity();
        view = FilterGridTest.openList(TestHost.control("filtercontainerap"));
        model = view.getService(IFilterModel.class);
        // The proxy's key is "fg_order_" plus the tenant id. The last argument, "fg_order", is the
        // key under which the column-settings test stores the list's user config.
        proxy = new FilterSchemeUIProxy(view, model, "fg_order_" + RequestContext.get().getTenantId(), "filtercontainerap",
                new HashMap<>(), "fg_order");
        // Drops the actions recorded while the list opened, so calls() and notification() see only
        // the proxy's.
        TestHost.proxy(view).clear();
    }

    /**
     * Builds the map shape the proxy reads: "schemeName" plus "scheme", a list of rows where each
     * row maps FieldName, Compare and Value to lists. Here there is one row on billno with value
     * "SO".
     */
    private static Map<String, Object> schemeMap(String name) {
        Map<String, List<Object>> row = new HashMap<>();
        row.put("FieldName", new ArrayList<>(Arrays.asList("billno")));
        row.put("Compare", new ArrayList<>(Arrays.asList("59")));
        row.put("Value", new ArrayList<>(Arrays.asList("SO")));
        Map<String, Object> map = new HashMap<>();
        map.put("schemeName", name);
        map.put("scheme", new ArrayList<>(Arrays.asList(row)));
        return map;
    }

    /**
     * Returns the recorded actions whose method matches, in recorded order.
     */
    private List<ClientAction> calls(String method) {
        List<ClientAction> found = new ArrayList<>();
        for (ClientAction a : TestHost.actions(view)) {
            if (method.equals(a.getMethod())) {
                found.add(a);
            }
        }
        return found;
    }

    private static void user(long userId) {
        // The user id goes into the request context as a string, and switching it changes which
        // schemes the model lists as own or shared.
        RequestContext.get().setUserId(String.valueOf(userId));
    }

    @Test
    public void savesListsSetsDefaultSharesAndDeletesAScheme() {
        // A listener that returns false vetoes the save: the proxy returns false and stores
        // nothing.
        SchemeValidateListener veto = dto -> false;
        assertFalse(proxy.saveSchemeWithVerify(schemeMap("Big orders"), null, (Function<FilterSchemeDto, Boolean>) veto::validate));
        assertTrue(model.getSchemeList().isEmpty(), "a vetoed scheme is not stored");

        List<FilterSchemeDto> validated = new ArrayList<>();
        SchemeValidateListener listener = dto -> validated.add(dto);
        assertTrue(proxy.saveSchemeWithVerify(schemeMap("Big orders"), null, (Function<FilterSchemeDto, Boolean>) listener::validate));
        assertEquals("billno", validated.get(0).getFilterSchemeRows().get(0).getFieldName());
        ClientAction added = calls("addScheme").get(0);
        assertEquals("filtercontainerap", added.getKey());
        // The new scheme's id is read from the first argument of the addScheme action sent to the
        // container key.
        String id = (String) ((Map<String, Object>) added.getArgs().get(0)).get("id");
        FilterScheme stored = new SchemeQuery().getScheme(id);
        assertEquals("Big orders", stored.getSchemeName());
        // The description is built from the row's field caption, compare and value, as the
        // asserted text shows.
        assertEquals("Bill no 包含 SO", stored.getDescription(), "described from the rows");

        proxy.loadSchemeList(model.getSchemeList(), model.getSharedSchemeList(), true, SchemeCodeType.JSON);
        List<Map<String, Object>> listed = (List<Map<String, Object>>) calls("loadSchemeList").get(0).getArgs().get(0);
        assertEquals("Big orders", listed.get(0).get("schemeName"));

        proxy.setDefaultScheme(id, true);
        // setDefaultScheme sends true to the client and also marks the stored scheme as default.
        assertEquals(Arrays.asList(true), calls("setDefaultScheme").get(0).getArgs());
        assertTrue(new SchemeQuery().getScheme(id).isDefault());

        proxy.shareScheme(id);
        // Sharing only opens bos_share_filterscheme with the id as custom param "schemeid".
        // FilterModel.share then records the share with user 2 directly instead of through that
        // form.
        FormShowParameter shareForm = ((FormView) view).getShownForms().get(0);
        assertEquals("bos_share_filterscheme", shareForm.getFormId());
        assertEquals(id, shareForm.getCustomParam("schemeid"));
        FilterModel.share(id, 2L);
        // user 2 deletes the shared scheme: only the share goes
        user(2);
        assertEquals(id, model.getSharedSchemeList().get(0).getId());
        // For a user the scheme is only shared with, deleteSchemeR returns false and removes just
        // the share; the stored scheme remains.
        assertFalse(proxy.deleteSchemeR(id));
        assertTrue(model.getSharedSchemeList().isEmpty());
        assertNotNull(new SchemeQuery().getScheme(id));

        user(1);
        TestHost.proxy(view).clear();
        // The owner's delete returns true, sends deleteScheme with the id and removes the stored
        // scheme.
        assertTrue(proxy.deleteSchemeR(id));
        assertEquals(Arrays.asList(id), calls("deleteScheme").get(0).getArgs());
        assertNull(new SchemeQuery().getScheme(id));

        TestHost.proxy(view).clear();
        proxy.saveScheme(schemeMap(" "), null, (Function<FilterSchemeDto, Boolean>) listener::validate);
        // A blank name yields exactly one action, an error notification, and no addScheme.
        assertEquals("[ShowNotificationMsg[{type=error, content=“方案名称”不能为空，请检查。}]]", TestHost.actions(view).toString());
    }

    private String notification() {
        List<ClientAction> all = TestHost.actions(view);
        // Reads "content" from the first argument of the last recorded action, so it assumes the
        // notification was recorded last.
        return String.valueOf(((Map<String, Object>) all.get(all.size() - 1).getArgs().get(0)).get("content"));
    }

    @Test
    public void nameRulesNewOrRenamedSchemesAndTheirColumnSettings() {
        // User 1's config under "fg_order" holds "{cols}". A newly saved scheme copies it to
        // "fg_order.<scheme id>".
        UserConfig global = new UserConfig();
        global.setKey("fg_order");
        global.setUserId(1L);
        global.setSetting("{cols}");
        new UserConfigWriter().saveUserConfig(global, new StringBuilder());
        List<FilterSchemeData> saved = new ArrayList<>();
        // The callback receives a FilterSchemeData holding the stored scheme and the parsed rows.
        assertTrue(proxy.saveSchemeWithVerify(schemeMap("A"), saved::add, (Function<FilterSchemeDto, Boolean>) null));
        String id = saved.get(0).getFilterScheme().getId();
        assertEquals("SO", saved.get(0).getSchemeRows().get(0).get("Value").get(0));
        assertEquals("{cols}", new UserConfigQuery().getUserConfig("fg_order." + id, 1L).getSetting(),
                "a new scheme starts from the list's column settings");

        char[] longName = new char[101];
        Arrays.fill(longName, 'x');
        // A 101-character name is refused, and the asserted message names a 100-character limit.
        assertFalse(proxy.saveSchemeWithVerify(schemeMap(new String(longName)), null, (Function<FilterSchemeDto, Boolean>) null));
        assertEquals("“方案名称”过长，请控制在100个字符以内。", notification());
        // A second scheme named "A" for the same user is refused as a duplicate.
        assertFalse(proxy.saveSchemeWithVerify(schemeMap("A"), null, (Function<FilterSchemeDto, Boolean>) null));
        assertEquals("方案名称“A”已存在，请更换名称。", notification());

        // saving scheme A under a new name keeps A and adds B; in rename mode A itself is renamed
        Map<String, Object> asB = schemeMap("B");
        asB.put("id", id);
        // Outside rename mode, a map carrying an existing id is saved as a new scheme, and its new
        // id is written back into the map; A is left unchanged.
        assertTrue(proxy.saveSchemeWithVerify(asB, null, (Function<FilterSchemeDto, Boolean>) null));
        assertNotEquals(id, asB.get("id"));
        assertEquals("A", new SchemeQuery().getScheme(id).getSchemeName());
        proxy.setRename(true);
        Map<String, Object> asC = schemeMap("C");
        asC.put("id", id);
        // In rename mode the same id is updated in place with one updateScheme action, leaving two
        // schemes: B and the renamed C.
        assertTrue(proxy.saveSchemeWithVerify(asC, null, (Function<FilterSchemeDto, Boolean>) null));
        assertEquals("C", new SchemeQuery().getScheme(id).getSchemeName());
        assertEquals(1, calls("updateScheme").size());
        assertEquals(2, model.getSchemeList().size());
    }

    @Test
    public void onlyOwnSchemesAreChangedFixedOnesStayAndVanishedOnesAreReported() {
        // Setup: user 1 owns "Mine" and the fixed "Preset", and user 2 owns "Theirs", which is
        // shared with user 1, all on one form. SchemeWriter.saveScheme gives fixed and others
        // their ids.
        proxy.saveSchemeWithVerify(schemeMap("Mine"), null, (Function<FilterSchemeDto, Boolean>) null);
        String mine = model.getSchemeList().get(0).getId();
        FilterScheme fixed = new FilterScheme();
        fixed.setFormId(model.getSchemeList().get(0).getFormId());
        fixed.setUserId(1L);
        fixed.setSchemeName("Preset");
        fixed.setFixed(true);
        SchemeWriter.saveScheme(fixed);
        user(2);
        FilterScheme others = new FilterScheme();
        others.setFormId(fixed.getFormId());
        others.setUserId(2L);
        others.setSchemeName("Theirs");
        SchemeWriter.saveScheme(others);
        FilterModel.share(others.getId(), 1L);
        user(1);

        // A fixed scheme can be neither deleted nor shared, and a scheme shared with the user
        // cannot be re-shared; no share form opens in any case.
        assertFalse(proxy.deleteSchemeR(fixed.getId()));
        assertEquals("预置方案不能删除。", notification());
        proxy.shareScheme(fixed.getId());
        assertEquals("预置方案不能共享。", notification());
        proxy.shareScheme(others.getId());
        assertEquals("无方案权限，不允许操作。", notification(), "a scheme shared with the user is not the user's to share");
        assertTrue(((FormView) view).getShownForms().isEmpty());

        // the user's default among the shared schemes shows in the list
        proxy.setDefaultSchemeForShared(true, others.getId());
        // Cleared after marking the shared default so that the only loadSchemeList comes next. The
        // list puts the user's schemes first, then shared ones, and "Theirs" is flagged isShare
        // and isDefault.
        TestHost.proxy(view).clear();
        proxy.loadSchemeList(model.getSchemeList(), model.getSharedSchemeList(), true, SchemeCodeType.BASE64);
        List<Map<String, Object>> listed = (List<Map<String, Object>>) calls("loadSchemeList").get(0).getArgs().get(0);
        assertEquals(Arrays.asList("Mine", "Preset", "Theirs"), listed.stream().map(m -> m.get("schemeName")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(true, true), Arrays.asList(listed.get(2).get("isShare"), listed.get(2).get("isDefault")));

        // a new default replaces the old one; a scheme deleted meanwhile is reported
        proxy.setDefaultScheme(mine, true);
        // Making Preset the default clears Mine's flag, because SchemeWriter.saveScheme clears the
        // other defaults of the same owner and form.
        proxy.setDefaultScheme(fixed.getId(), true);
        assertFalse(new SchemeQuery().getScheme(mine).isDefault());
        assertTrue(proxy.deleteSchemeR(mine));
        // Once Mine is deleted, setting it as default throws a KDBizException whose message
        // carries the asserted text.
        KDBizException gone = assertThrows(KDBizException.class, () -> proxy.setDefaultScheme(mine, true));
        assertTrue(gone.getMessage().contains("方案已不存在，请刷新页面。"));
    }
}
