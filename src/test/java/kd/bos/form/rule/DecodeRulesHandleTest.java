/*
 * Tests DecodeRulesHandle in two parts: the RSA key pair kept for each account, and the stripping
 * of a leading H header from rule text in form designer metadata. encrypt and map come from
 * FormDesignerTest; encrypt is used with the public key handed out here. Key tests switch accounts
 * on the RequestContext to show that pairs are kept per account and that a forced new pair
 * replaces the old one. The rule tests build nested metadata and check in place which strings lost
 * the header and which were left alone.
 */
package kd.bos.form.rule;

import static kd.bos.form.control.FormDesignerTest.encrypt;
import static kd.bos.form.control.FormDesignerTest.map;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.ProFormDesigner;
import kd.bos.testing.TestHost;

/** The RSA key pair per account and the rule text rewriting the form designer rests on. */
@SuppressWarnings("unchecked")
public class DecodeRulesHandleTest {
    /**
     * The header that decodeRules removes from the start of rule text.
     */
    private static final String H = "&#kdencrypt#&";
    private RequestContext rc;

    @BeforeEach
    public void setUp() {
        rc = TestHost.reset();
    }

    /**
     * Fails the test unless r throws a KDException, and returns that exception's error code string
     * for comparison.
     */
    private static String code(Runnable r) {
        return assertThrows(KDException.class, r::run).getErrorCode().getCode();
    }

    @Test
    public void keyPairIsPerAccountAndOnlyTheCurrentPrivateKeyDecrypts() throws Exception {
        String secret = "&#kdrsaencrypt#&AAAA";
        // Content with the RSA header before any key pair exists for the account gives nullError.
        assertEquals(BosErrorCode.nullError.getCode(), code(() -> DecodeRulesHandle.decryptRsaContent(secret)),
                "no key pair yet for the account");
        // Strings without the header and non-string values are returned as they are.
        assertEquals("plain", DecodeRulesHandle.decryptRsaContent("plain"), "text without the header passes");
        assertEquals(7, DecodeRulesHandle.decryptRsaContent(7));

        String key = DecodeRulesHandle.getRsaPublicKey();
        // Asking again returns the same key, so the pair is kept and not made anew on each call.
        assertEquals(key, DecodeRulesHandle.getRsaPublicKey());
        String mine = encrypt(key, "secret");
        // A header followed by text that can't be decoded throws IllegalArgumentException rather
        // than a KDException.
        assertThrows(IllegalArgumentException.class, () -> DecodeRulesHandle.decryptRsaContent("&#kdrsaencrypt#&%%"));

        String account = rc.getAccountId();
        // A different account id gets its own pair, so the earlier ciphertext fails with the bOS
        // code.
        rc.setAccountId(account + "_other");
        String otherKey = DecodeRulesHandle.getRsaPublicKey();
        assertNotEquals(key, otherKey);
        assertEquals(BosErrorCode.bOS.getCode(), code(() -> DecodeRulesHandle.decryptRsaContent(mine)),
                "another account's key cannot decrypt it");

        rc.setAccountId(account);
        // Back on the first account, its own pair still decrypts.
        assertEquals("secret", DecodeRulesHandle.decryptRsaContent(mine));
        // Passing true makes a new pair for the account; the old ciphertext then fails and the new
        // key works.
        String forced = DecodeRulesHandle.getRsaPublicKey(true);
        assertNotEquals(key, forced);
        assertEquals(BosErrorCode.bOS.getCode(), code(() -> DecodeRulesHandle.decryptRsaContent(mine)),
                "a forced new pair drops the old one");
        assertEquals("again", DecodeRulesHandle.decryptRsaContent(encrypt(forced, "again")));
    }

    @Test
    public void ruleTextIsRewrittenInPlaceThroughNestedMetadataAndProDesignerWrappers() {
        Map<String, Object> action = map("Description", H + "a", "Expression", map("Left", H + "x"));
        Map<String, Object> falseAction = map("Expression", H + "y");
        Map<String, Object> rule = map("Description", H + "d", "PreDescription", H + "pd", "PreCondition", H + "pc",
                "TrueActions", Collections.singletonList(action), "FalseActions", Collections.singletonList(falseAction));
        // The header sits after other text here, so it must stay.
        Map<String, Object> clientRule = map("Description", "mid" + H);
        Map<String, Object> mobRule = map("Description", H + "mob");
        Map<String, Object> mobItem = map("Rules", Collections.singletonList(mobRule));
        Map<String, Object> item = map("ClientRules", Collections.singletonList(clientRule),
                "Rules", Collections.singletonList(rule),
                "MobMeta", map("Items", Collections.singletonList(mobItem)));
        // The null item checks that empty entries in Items are skipped without failing.
        List<Object> items = new ArrayList<>(Arrays.asList(null, item));
        Map<String, Object> listRule = map("Description", H + "list");
        // a pro designer wraps each section once more, with entitymeta inside formmeta
        Map<String, Object> value = map(
                "formmeta", map("formmeta", map("Items", items),
                        "entitymeta", map("Items", Collections.singletonList(map("Rules", new ArrayList<>())))),
                "listmeta", map("formmeta", map("Items", Collections.singletonList(
                        map("Rules", Collections.singletonList(listRule))))));

        DecodeRulesHandle.decodeRules(value, new ProFormDesigner());

        assertEquals(map("Description", "d", "PreDescription", "pd", "PreCondition", "pc",
                "TrueActions", Collections.singletonList(action), "FalseActions", Collections.singletonList(falseAction)), rule);
        // Only the string values of the action are rewritten; the nested Expression map keeps its
        // header.
        assertEquals(map("Description", "a", "Expression", map("Left", H + "x")), action, "structured expressions stay");
        assertEquals(map("Expression", "y"), falseAction);
        assertEquals("mid" + H, clientRule.get("Description"), "only a leading header is removed");
        // Rules inside MobMeta's items are reached too.
        assertEquals("mob", mobRule.get("Description"));
        assertEquals("list", listRule.get("Description"));

        // a plain designer reads the sections directly; the wrapped layout is then not reached
        Map<String, Object> wrapped = map("Description", H + "w");
        // A plain FormDesigner reads listmeta's Items directly, so the extra formmeta level is
        // never searched.
        DecodeRulesHandle.decodeRules(map("listmeta", map("formmeta", map("Items", Collections.singletonList(
                map("Rules", Collections.singletonList(wrapped)))))), new FormDesigner());
        assertEquals(H + "w", wrapped.get("Description"));

        // property values: only the rule properties and the description keys are rewritten
        Map<String, Object> edited = map("Description", H + "e");
        // Caption isn't a rule property, so its value is left unchanged; ClientRules is, and loses
        // the header.
        DecodeRulesHandle.decodeRules("Caption", map("value", Collections.singletonList(edited)));
        assertEquals(H + "e", edited.get("Description"));
        DecodeRulesHandle.decodeRules("ClientRules", map("value", Collections.singletonList(edited)));
        assertEquals("e", edited.get("Description"));
        // decodeVaue strips the header only for description keys such as conditiondescript, not
        // for name.
        assertEquals("t", DecodeRulesHandle.decodeVaue("conditiondescript", H + "t"));
        assertEquals(H + "t", DecodeRulesHandle.decodeVaue("name", H + "t"));
    }
}
