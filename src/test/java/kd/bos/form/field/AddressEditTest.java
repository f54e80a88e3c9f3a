/*
 * Tests AddressEdit's type-ahead, picking and the address forms it opens. setUp stores seven
 * addresses, one of them disabled, and a default address format linked to a country. It starts a
 * local HTTP server that answers /tips with two places and records each query string. It also
 * saves the map configuration that points AddressEdit at that server. Suggestions come back as the
 * last "setAddress" client action. Picking a map place creates a stored address, while a plain id
 * loads an existing one. click and viewDetail open address_info_page with custom params built from
 * the config set just before.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.inte.api.InteServiceImpl;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.testing.TestHost;

/** Address: type-ahead from stored addresses and the map tips service, picking, the address forms. */
public class AddressEditTest {

    private HttpServer server;
    /**
     * Raw query strings the tips handler received, in order; requests to other paths are not
     * recorded.
     */
    private final List<String> queries = new ArrayList<>();
    private IFormView view;
    private AddressEdit addr;

    @BeforeEach
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.basedata("cts_address", "detailaddress").registerProperty(new LongProp("admindivision"));
        TestHost.putListForm("cts_address");
        MainEntityType bill = TestHost.entity("demo_addr");
        bill.registerProperty(new BasedataProp("addr", "cts_address"));
        AddressEdit design = new AddressEdit();
        design.setKey("addr");
        TestHost.putForm("demo_addr", "demo_addr", design);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_addr");
        view = TestHost.open(p);
        addr = view.getControl("addr");
        // Clearing the proxy lets lastSuggestions assume the last recorded action came from the
        // search under test.
        TestHost.proxy(view).clear();

        // Addresses "Main Street 1" to "Main Street 6" are stored, with number 2 disabled, so a
        // "Main" search has five enabled matches.
        for (int i = 1; i <= 6; i++) {
            DB.execute(DBRoute.base, "insert into t_cts_address (fid, fname, fenable) values (?, ?, ?)",
                    "a" + i, "Main Street " + i, i == 2 ? "0" : "1");
        }
        DB.execute(DBRoute.base, "insert into t_cts_address (fid, fname, fenable) values (?, ?, ?)", "b1", "Harbour Road", "1");
        // Config 77 is the default address format and is linked to country 1000001; the map search
        // needs such a default.
        DB.execute(DBRoute.basedata, "insert into t_cts_addressconfig (fid, fisdefault) values (?, ?)", 77L, "1");
        DB.execute(DBRoute.basedata, "insert into t_cts_addrconfigcountry (fid, fbasedataid) values (?, ?)", 77L, 1000001L);

        // Port 0 lets the system pick a free port, which is read back when building the tips URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tips", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // The first place has a city, a district and an adcode. The second has empty city and
            // district and is left out of suggestions.
            byte[] body = ("{\"status\":0,\"result\":[{\"name\":\"Tower\",\"city\":\"Shenzhen\",\"district\":\"Nanshan\","
                    + "\"adcode\":\"440305\",\"address\":\"Keyuan Rd\"},{\"name\":\"Nowhere\",\"city\":\"\",\"district\":\"\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        saveAdvanceAddress(true, "http://127.0.0.1:" + server.getAddress().getPort() + "/tips");
    }

    @AfterEach
    public void tearDown() {
        server.stop(0);
        DB.execute(DBRoute.base, "delete from t_cts_address");
        DB.execute(DBRoute.basedata, "delete from t_cts_addressconfig");
        DB.execute(DBRoute.basedata, "delete from t_cts_addrconfigcountry");
        // The advance-address record is saved under id 1 in every test, so it is removed here.
        ORM.create().remove("cts_advance_address", 1L);
    }

    /** The advance-address configuration record, read by AddressEdit through ORM, with one tips config. */
    private static void saveAdvanceAddress(boolean enableMap, String tipsUrl) {
        MainEntityType type = new MainEntityType("cts_advance_address");
        type.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        type.registerProperty(new TextProp("number"));
        type.registerProperty(new BooleanProp("enablemap"));
        EntryType row = new EntryType("mapconfigentry");
        for (String p : new String[] { "mapconfigtype", "mapkey", "mapurl" }) {
            row.registerProperty(new TextProp(p));
        }
        type.registerProperty(new EntryProp("mapconfigentry", row));
        DynamicObject config = new DynamicObject(type);
        config.set("id", 1L);
        config.set("number", "SYSTEM_PRESET");
        config.set("enablemap", enableMap);
        DynamicObject tips = config.getDynamicObjectCollection("mapconfigentry").addNew();
        // Type "2" marks the entry as the tips service; its key is sent as "ak" and its URL is the
        // one queried.
        tips.set("mapconfigtype", "2");
        tips.set("mapkey", "key1");
        tips.set("mapurl", tipsUrl);
        ORM.create().save(config);
    }

    private static void storeAddress(long id) {
        TestHost.save(EntityMetadataCache.getDataEntityType("cts_address"), "id", id);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> lastSuggestions() {
        List<ClientAction> actions = TestHost.actions(view);
        ClientAction last = actions.get(actions.size() - 1);
        assertEquals("setAddress", last.getMethod());
        assertEquals("addr", last.getKey());
        return (List<Map<String, Object>>) last.getArgs().get(0);
    }

    @Test
    public void typeAheadMergesStoredAndMapAddressesAndPickingCommitsTheMapOne() {
        addr.getAddressSearchList("Main");

        List<Map<String, Object>> list = lastSuggestions();
        // The map place comes last. Its detail joins name, a space, then city and district with no
        // space between them.
        assertEquals(6, list.size(), "five enabled stored addresses, then the map place that has a region");
        assertEquals("Main Street 1", list.get(0).get("detail"));
        assertFalse(list.toString().contains("Main Street 2"), "disabled addresses are left out");
        assertEquals("Tower ShenzhenNanshan", list.get(5).get("detail"));
        assertTrue(queries.get(0).startsWith("ak=key1&query=Main&region="), queries.get(0));

        // Sending the map suggestion's id back commits it as a new stored address that becomes the
        // field's value.
        addr.setItemByIdFromClient(Arrays.asList((Object) list.get(5).get("id")));

        DynamicObject picked = (DynamicObject) view.getModel().getValue("addr");
        assertNotNull(picked, "the committed address is the field's value");
        Map<String, Object> stored = InteServiceImpl.getAddress((Long) picked.getPkValue());
        // The place's adcode becomes the admin division and its detail is name plus address. The
        // country and format config come from the default set up in setUp.
        assertEquals(440305L, stored.get("admindivision"));
        assertEquals("Tower Keyuan Rd", stored.get("detailaddress"));
        assertEquals("demo_addr", stored.get("fromForm"));
        assertEquals(1000001L, stored.get("country"));
        assertEquals(77, ((Number) stored.get("addressConfigId")).intValue());

        // the create form opens with the format config and country kept for this field
        addr.setAddrConfigId(5L, 1000001L);
        addr.click();
        FormShowParameter shown = ((FormView) view).getShownForms().get(0);
        assertEquals("address_info_page", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("5", shown.getCustomParam("addrConfigId"));
        assertEquals("1000001", shown.getCustomParam("countryId"));
        assertEquals("demo_addr", shown.getCustomParam("sourceEntityId"));
        assertEquals(picked.getPkValue(), shown.getCustomParam("editAddressId"));
        assertEquals("addr", shown.getCloseCallBack().getControlKey());
    }

    @Test
    public void typeAheadKeepsStoredAddressesWhenTheMapIsOffUnsetOrFailing() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // /missing has no handler, so the request fails and only the five stored addresses are
        // offered.
        saveAdvanceAddress(true, base + "/missing");
        addr.getAddressSearchList("Main");
        assertEquals(5, lastSuggestions().size(), "a failing map service adds nothing");

        saveAdvanceAddress(false, base + "/tips");
        addr.getAddressSearchList("Harbour");
        assertEquals("Harbour Road", lastSuggestions().get(0).get("detail"));
        assertEquals(1, lastSuggestions().size(), "map search off");

        saveAdvanceAddress(true, base + "/tips");
        // With no default format left for the country, the tips service is skipped even though the
        // map is on.
        DB.execute(DBRoute.basedata, "update t_cts_addressconfig set fisdefault = '0'");
        addr.getAddressSearchList("Harbour");
        assertEquals(1, lastSuggestions().size(), "no default address format for the country: no map search");
        assertTrue(queries.isEmpty(), "the tips service was never asked");
    }

    @Test
    public void pickedSuggestionWithoutRegionIsRefusedAndPlainIdsLoadTheStoredAddress() {
        view.getModel().setItemValueByID("addr", null);
        // A picked place with no region is refused; the value stays empty and an error message is
        // sent.
        addr.setItemByIdFromClient(Arrays.asList((Object) "{\"detailaddress\":\"Tower\"}"));
        assertNull(view.getModel().getValue("addr"));
        assertTrue(TestHost.actions(view).toString().contains("type=error"), "the user is told");

        storeAddress(900L);
        List<Object> f7 = new ArrayList<>();
        addr.addBeforeF7SelectListener(f7::add);
        // A plain id is loaded as a stored address, passing once through before-F7 listeners like
        // a basedata pick.
        addr.setItemByIdFromClient(Arrays.asList((Object) "900"));
        assertEquals(900L, ((DynamicObject) view.getModel().getValue("addr")).getPkValue());
        assertEquals(1, f7.size(), "a plain id goes through the basedata editor once");
    }

    @Test
    public void addressFormsKeepConfigUntilOpenedForCreateOrEdit() {
        FormView host = (FormView) view;
        // With one argument the value is taken as the country id, and the format config is sent as
        // "0".
        addr.setAddrConfigId(1000002L);
        addr.click();
        FormShowParameter create = host.getShownForms().get(0);
        assertEquals("0", create.getCustomParam("addrConfigId"), "no format config: 0");
        assertEquals("1000002", create.getCustomParam("countryId"));
        assertNull(create.getCustomParam("editAddressId"));

        // Opening the form consumed the cached country, so the second opening has none.
        addr.click();
        assertNull(host.getShownForms().get(1).getCustomParam("countryId"), "opening the form used the cached config up");

        // the form's returned id becomes the value; then view its detail, read-only with no callback
        storeAddress(901L);
        // A null return value means the form closed without saving, so the field stays empty.
        addr.closedCallBack(new kd.bos.form.events.ClosedCallBackEvent(view, null, null));
        assertNull(view.getModel().getValue("addr"), "closed without saving");
        addr.closedCallBack(new kd.bos.form.events.ClosedCallBackEvent(view, null, 901L));
        assertEquals(901L, ((DynamicObject) view.getModel().getValue("addr")).getPkValue());
        addr.setAddrConfigId(8L, 1000001L);
        // viewDetail opens the current value read-only with no callback, and it does not consume
        // the cached config, which the next click still uses.
        addr.viewDetail(new java.util.HashMap<>(Collections.<String, Object>singletonMap("rowKey", 0)));
        FormShowParameter detail = host.getShownForms().get(2);
        assertEquals((Object) 901L, detail.getCustomParam("editAddressId"));
        assertEquals("true", detail.getCustomParam("viewDetail"));
        assertEquals(kd.bos.bill.OperationStatus.VIEW, detail.getStatus());
        assertNull(detail.getCloseCallBack());
        assertEquals("8", detail.getCustomParam("addrConfigId"));
        addr.click();
        assertEquals("8", host.getShownForms().get(3).getCustomParam("addrConfigId"), "viewing keeps the cached config");
    }
}
