/*
 * Exercises the form designer control on an in-memory host: each test opens a fresh view holding a
 * designer, drives it as its client would (post-backs, property clicks, delete requests, open
 * calls), then checks the client actions the host proxy recorded, the page cache and the maps it
 * changed in place. Rule text arrives in two layers: Base64-encoded JSON, which post-back parses
 * into lists and maps, and header-marked strings, which only the rules decoder strips. setUp must
 * run before every test because the host is reset and the designer is taken from the newly opened
 * view.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.rule.DecodeRulesHandle;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.testing.TestHost;
import kd.bos.utils.KDEncodeUtil;

/** Form designer: FormDesigner, Base64DecodeHandler, DecodeRulesHandle. */
@SuppressWarnings("unchecked")
public class FormDesignerTest {
    /**
     * Marks a value as RSA-encrypted; encrypt puts it before each segment so that several segments
     * can be joined into one string.
     */
    static final String RSA_HEADER = "&#kdrsaencrypt#&";
    /**
     * Marks text that decodeRules strips, as the first test shows; post-back leaves this prefix in
     * place.
     */
    static final String AES_HEADER = "&#kdencrypt#&";

    private FormShowParameter parameter;
    private IFormView view;
    private FormDesigner designer;

    @BeforeEach
    public void setUp() {
        // Drops forms, caches and recorded actions left by an earlier test.
        TestHost.reset();
        FormDesigner design = new FormDesigner();
        design.setKey("designer");
        // Only registers the design-time control under the form id; the view opened below builds
        // its own runtime control, which is why the field is read back with getControl.
        TestHost.putForm("demo_designer", null, design);
        parameter = new FormShowParameter();
        parameter.setFormId("demo_designer");
        view = TestHost.open(parameter);
        designer = view.getControl("designer");
    }

    /** What the client does with the public key it was sent: one RSA segment, Base64, behind the header. */
    public static String encrypt(String publicKey, String text) throws Exception {
        // The key arrives as Base64 of an X.509 encoded public key, so it is decoded before the
        // spec is built.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        // The plaintext must fit in one RSA block with OAEP padding, so longer text is encrypted
        // in several calls, as the first test does.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return RSA_HEADER + Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes()));
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values; an odd argument count
     * throws ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. The
     * fixed key order keeps toString and JSON output comparable.
     */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    @Test
    public void clientEncryptsWithTheSentKeyAndDesignerMetadataComesBackPlain() throws Exception {
        // The test expects the key the show parameter hands to the client config to be the one the
        // decoder keeps in its cache.
        String publicKey = (String) parameter.createClientConfig(new HashMap<>()).get("publicKey");
        assertEquals(publicKey, DecodeRulesHandle.getRsaPublicKey(), "one key pair per account, kept in the cache");
        // Each segment is encrypted on its own with its own header; decryption must split on the
        // header and join the plaintexts in order.
        String secret = encrypt(publicKey, "amount > 0 and ") + encrypt(publicKey, "qty < 10");
        assertEquals("amount > 0 and qty < 10", DecodeRulesHandle.decryptRsaContent(secret));

        // the designer posts its metadata with the rules Base64-encoded by the client
        Map<String, Object> action = map("Description", AES_HEADER + "set total", "Expression", AES_HEADER + "total=1");
        // One rule whose TrueActions holds one action, both with header-marked text, serialized to
        // JSON and then Base64-encoded as a whole.
        String rules = SerializationUtils.toJsonString(Collections.singletonList(
                map("Description", AES_HEADER + "when amount", "TrueActions", Collections.singletonList(action))));
        Map<String, Object> field = map("Id", "f1", "Rules", enc(rules));
        // The Items list is mutable because post-back replaces encoded entries inside these maps.
        Map<String, Object> content = map("formmeta", map("Items", new ArrayList<>(Collections.singletonList(field))));
        designer.postBack(content);

        // field is the same map object held inside content, so reading it here shows the Base64
        // string replaced by a parsed list.
        List<Map<String, Object>> decoded = (List<Map<String, Object>>) field.get("Rules");
        // Post-back undoes only the Base64 layer; the header stays until decodeRules runs.
        assertEquals(AES_HEADER + "when amount", decoded.get(0).get("Description"));
        assertSame(content, designer.getContent());
        // The posted content is also cached as JSON under the control key plus a suffix.
        assertTrue(view.getPageCache().get("designer_content").contains("when amount"));

        // decodeRules walks each rule and its nested TrueActions and strips the header from
        // Description and Expression.
        DecodeRulesHandle.decodeRules(content, designer);
        assertEquals("when amount", decoded.get(0).get("Description"));
        Map<String, Object> decodedAction = ((List<Map<String, Object>>) decoded.get(0).get("TrueActions")).get(0);
        assertEquals(map("Description", "set total", "Expression", "total=1"), decodedAction);
    }

    /**
     * Encodes JSON the way the client does, with the base64 scheme that post-back reverses.
     */
    private static String enc(String json) {
        return KDEncodeUtil.kdEncoding("base64", json);
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        // Unlike Arrays.asList alone, this list can grow and be modified; it also accepts null
        // elements, which the pro designer test relies on.
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void proDesignerPostBackDecodesEveryEncodedEntryThroughItsWrappedSections() {
        // A separate form with a pro designer, independent of the view built in setUp.
        FormDesigner design = new ProFormDesigner();
        design.setKey("pro");
        IFormView proView = TestHost.open("demo_prodesigner", design);
        FormDesigner pro = proView.getControl("pro");
        // Already parsed, so an identity check can show that post-back leaves entries that are not
        // strings untouched.
        List<Map<String, Object>> parsed = list(map("Description", "kept"));
        Map<String, Object> mobItem = map("Operations", enc("[{\"Key\":\"submit\"}]"));
        // One item carries every kind of entry under test: rule lists, a blank front-end rules
        // value, condition and filter objects, and nested mobile list metadata whose items hold
        // their own operations.
        Map<String, Object> item = map("Rules", parsed, "ClientRules", enc("[{\"Description\":\"c\"}]"),
                "FrontEndRules", " ", "MustInputCondition", enc("{\"Expr\":\"qty>0\"}"),
                "Filter", enc("{\"FilterRow\":[]}"), "MobListMeta", map("Items", list(mobItem)));
        Map<String, Object> entityItem = map("Operations", enc("[{\"Key\":\"save\"}]"));
        Map<String, Object> listItem = map("ClientRules", enc("[]"));

        // Form, entity and list metadata sit in separate wrapper sections, each with its own
        // formmeta or Items; the leading null item checks that null entries are skipped.
        pro.postBack(map("formmeta", map("formmeta", map("Items", list(null, item)),
                "entitymeta", map("Items", list(entityItem))),
                "listmeta", map("formmeta", map("Items", list(listItem)))));

        assertSame(parsed, item.get("Rules"), "already parsed entries stay");
        assertEquals(list(map("Description", "c")), item.get("ClientRules"));
        assertEquals(" ", item.get("FrontEndRules"), "blank front-end rules are not parsed");
        assertEquals(map("Expr", "qty>0"), item.get("MustInputCondition"));
        assertEquals(map("FilterRow", list()), item.get("Filter"));
        assertEquals(list(map("Key", "submit")), mobItem.get("Operations"));
        assertEquals(list(map("Key", "save")), entityItem.get("Operations"));
        assertEquals(list(), listItem.get("ClientRules"));
    }

    @Test
    public void deletingAnUnreferencedFieldIsImmediateAReferencedOneWaitsForConfirmation() {
        // Clears recorded actions so only the delete requests below are compared.
        TestHost.proxy(view).clear();
        // In this opening metadata no item references another field, so none of the next three
        // requests needs confirmation.
        view.getPageCache().put("oldmetadata", "{\"Items\":[{\"Id\":\"f1\",\"Key\":\"memo\"}]}");
        designer.deleteConfirm(list(map("id", "f1", "key", "memo", "isEntity", false)));
        designer.deleteConfirm(list(map("id", "f2", "key", "note", "isEntity", false), map("id", "f3")));
        // An entity field is deleted too, but its key is kept out of the deleted-key set.
        designer.deleteConfirm(list(map("id", "f4", "key", "total", "isEntity", true)));
        assertEquals("[doDelete[designer][[f1]], doDelete[designer][[f2, f3]], doDelete[designer][[f4]]]",
                TestHost.actions(view).toString());
        // Only the first entry of each request contributes a key: memo from the first request and
        // note from the second; total is left out because it is an entity field.
        assertEquals(new HashSet<>(Arrays.asList("memo", "note")),
                SerializationUtils.fromJsonString(view.getPageCache().get("deletefiledkey"), Set.class),
                "the first field's key is remembered when it is not an entity field");

        // the designer's current metadata comes before what it opened with
        view.getPageCache().put("realtimemetadata", "{\"Items\":[{\"Id\":\"f5\",\"Key\":\"price\"},{\"Id\":\"f6\",\"Formula\":\"price\"}]}");
        // Realtime metadata takes precedence over old metadata; in it f6 has a formula naming
        // price, so deleting f5 needs confirmation instead of an immediate doDelete.
        designer.deleteConfirm(list(map("id", "f5", "key", "price")));
        // The confirmation form lists each referencing item by refId under deleteReferencedList.
        FormShowParameter confirm = ((FormView) view).getShownForms().get(0);
        assertEquals("bos_devp_deletefiled", confirm.getFormId());
        assertEquals("f6", ((List<Map<String, Object>>) confirm.getCustomParam("deleteReferencedList")).get(0).get("refId"));
        // The confirmation form id has to be registered before the host can open it.
        TestHost.putForm(confirm.getFormId(), null);
        FormView confirmView = (FormView) TestHost.open(confirm);
        // Returning data and then closing hands the result back to the designer, which first
        // deletes the confirmed fields and then the list elements named in deleteListFieldId.
        confirmView.returnDataToParent(map("deleteFiledList", confirm.getCustomParam("deleteFiledList"),
                "fromitem", confirm.getCustomParam("fromitem"), "deleteListFieldId", list("l1")));
        confirmView.close();
        // The last two recorded actions are compared because earlier ones come from the first
        // three requests.
        int n = TestHost.actions(view).size();
        assertEquals("[doDelete[designer][[f5]], deleteListElement[designer][[l1]]]",
                TestHost.actions(view).subList(n - 2, n).toString());
    }

    @Test
    public void openSendsTheDocumentThenTheDesignerConfigFromTheMasterFormAndTheGrants() {
        RequestContext rc = RequestContext.get();
        // Gives the user id 5000 plus the number in the account id from its fifth character on;
        // for example, 12 there gives user 5012.
        rc.setUserId(String.valueOf(5000 + Integer.parseInt(rc.getAccountId().substring(4))));
        // A minimal form metadata entity with just id, masterid and isv, enough for the designer
        // to find a form's master and its isv.
        MainEntityType formMeta = new MainEntityType("bos_formmeta");
        formMeta.registerSimpleProperty("id", String.class).setPrimaryKey(true);
        formMeta.registerSimpleProperty("masterid", String.class);
        formMeta.registerSimpleProperty("isv", String.class);
        EntityMetadataCache.putDataEntityType(formMeta);
        String master = "m_" + rc.getAccountId();
        // Saves a master form owned by isv kd and an extension of it owned by partner.
        for (String[] row : new String[][] { { master, null, "kd" }, { "x_" + master, master, "partner" } }) {
            DynamicObject o = new DynamicObject(formMeta);
            o.set("id", row[0]);
            o.set("masterid", row[1]);
            o.set("isv", row[2]);
            ORM.create().save(o);
        }
        // The test expects these two grants on the fragment template entity to switch on the
        // control combination flags.
        PermissionServiceImpl.grant(rc.getCurrUserId(), "bos_metafragtpl", "47156aff000000ac");
        PermissionServiceImpl.grant(rc.getCurrUserId(), "bos_metafragtpl", "4715e1f1000000ac");
        // Locks the AddField property in an extension element; the test expects addFieldLimit true
        // in the config.
        Map<String, Object> lockedAddField = map("Type", "OtherConfig",
                "Items", list(map("Props", list(map("Id", "AddField", "LockType", "lock")))));
        // An extension whose isv differs from its master's and which turns on global extension
        // limits.
        Map<String, Object> extension = map("billentityid", "x_" + master,
                "formmeta", map("Isv", "partner", "EnableGlobalExtLimits", true, "ModelType", "BillFormModel"),
                "entitymeta", map("DevType", "2", "ExtElements", list(lockedAddField)));
        TestHost.proxy(view).clear();

        // Each open sends two actions: the model type, a PC-design flag and the data, then the
        // designer config.
        designer.open("BillFormModel", extension);
        designer.open("MobileBillFormModel", map("formmeta", map("Isv", "kd", "MasterId", master, "ModelType", "QueryListModel")));

        List<ClientAction> actions = TestHost.actions(view);
        assertEquals(Arrays.asList("BillFormModel", true, extension), actions.get(0).getArgs());
        assertEquals(map("enableGlobalControl", true, "addFieldLimit", true, "enableBillControl", true, "ctrlComb",
                map("allowNewCtrlComb", true, "enableManage", true, "enableCtrlComb", true)), actions.get(1).getArgs().get(0));
        assertEquals(false, actions.get(2).getArgs().get(1), "mobile models are not designed on the PC");
        // For a form of the master's own isv and a query list model every flag is false and
        // addFieldLimit is absent.
        assertEquals(map("enableGlobalControl", false, "enableBillControl", false, "ctrlComb",
                map("allowNewCtrlComb", false, "enableManage", false, "enableCtrlComb", false)), actions.get(3).getArgs().get(0),
                "the form of the master's own isv, of a model without control combinations");
        // The page cache holds the model type of the latest open only.
        assertEquals("MobileBillFormModel", view.getPageCache().get("open_modelType"));
    }

    @Test
    public void propertyClicksDecodeOnlyEncodedRuleOperationAndFilterValues() {
        List<PropertyEvent> events = new ArrayList<>();
        // Collects click and updatePropsValue events in one list, in call order.
        designer.addPropertyButtonClickListener(new PropertyListener() {
            @Override
            public void click(PropertyEvent e) {
                events.add(e);
            }

            @Override
            public void getPropertyAlias(PropertyEvent e) {
            }

            @Override
            public void updatePropsValue(PropertyEvent e) {
                events.add(e);
            }
        });
        String filter = enc("{\"FilterRow\":[{\"FieldName\":\"qty\"}]}");

        // A Filter value carrying kdEncodingKey is decoded, and the result replaces the whole
        // parameter map, dropping other.
        designer.click("f1", "Entity", "Filter", map("kdEncodingKey", filter, "other", 1));
        designer.click("f1", "Entity", "Caption", map("kdEncodingKey", filter));
        designer.click("f1", "Entity", "Rules", map("value", "plain"));
        // One update over several controls yields a single event whose item id is the first id of
        // the list.
        designer.updateCtrlPropsValue(Arrays.asList("f2", "f3"), "Entity", "Operations",
                map("kdEncodingKey", enc("{\"key\":\"save\"}")));

        assertEquals(map("FilterRow", Collections.singletonList(map("FieldName", "qty"))), events.get(0).getParam(),
                "the decoded value replaces the whole map");
        assertEquals(map("kdEncodingKey", filter), events.get(1).getParam(), "other properties are not decoded");
        assertEquals(map("value", "plain"), events.get(2).getParam(), "nothing to decode without kdEncodingKey");
        assertEquals(map("key", "save"), events.get(3).getParam());
        assertEquals("f2", events.get(3).getItemId());
        assertEquals(Arrays.asList("f2", "f3"), events.get(3).getItemIdList());

        // a form whose encoding has no decoder cannot decode what its client sends
        parameter.getFormConfig().setKdEncoding("aes");
        // The test expects IllegalArgumentException once the form's encoding is switched to aes.
        assertThrows(IllegalArgumentException.class,
                () -> designer.click("f1", "Entity", "Filter", map("kdEncodingKey", filter)));
    }

    @Test
    public void entityElementIsSentWithTheContainerItGoesInto() {
        Map<String, Object> element = map("Id", "f9", "Type", "TextField");
        Map<String, Object> container = map("Id", "fs1");
        TestHost.proxy(view).clear();
        // The element and the container are sent as the action's arguments unchanged.
        designer.createEntityElement("e1", element, container);
        ClientAction sent = TestHost.actions(view).get(0);
        assertEquals("createEntityElement", sent.getMethod());
        assertEquals(Arrays.asList("e1", element, container), sent.getArgs());
    }
}
