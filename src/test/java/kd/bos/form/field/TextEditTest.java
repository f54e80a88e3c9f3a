/*
 * Tests the text field. A posted value reaches the model, while an over-long or locked edit is
 * refused with a business exception. A password field is masked when bound and decrypted when
 * posted, and click, hyperlink and enter-key listeners fire in the order they were added. setUp
 * opens a form with a name field limited to 5 characters and a password field, and each test works
 * on that one view.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ClientActions;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.rule.DecodeRulesHandle;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.testing.TestHost;

/** Field base and text. */
public class TextEditTest {

    private IFormView view;

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        MainEntityType type = TestHost.entity("text_user");
        TextProp name = type.registerProperty(new TextProp("name"));
        // The limit of 5 gives the [0,5] range in the over-length message, and the display name
        // Name appears in both refusal messages.
        name.setMaxLenth(5);
        name.setDisplayName(new LocaleString("Name"));
        type.registerProperty(new TextProp("pwd")).setPassword(true);
        TextEdit nameEdit = new TextEdit();
        nameEdit.setKey("name");
        TextEdit pwdEdit = new TextEdit();
        pwdEdit.setKey("pwd");
        TestHost.putForm("text_user", "text_user", nameEdit, pwdEdit);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("text_user");
        view = TestHost.open(p);
    }

    @Test
    public void postedTextReachesTheModelAndPasswordIsMaskedAndDecrypted() throws Exception {
        TextEdit name = view.getControl("name");
        name.postBack("abc", -1, -1);
        assertEquals("abc", view.getModel().getValue("name"));

        // The value is set in the model directly; updating the view then sends asterisks, not the
        // text.
        view.getModel().setValue("pwd", "secret");
        TestHost.proxy(view).clear();
        view.updateView("pwd");
        assertEquals("[setFieldProperty[pwd][v, ******]]", TestHost.actions(view).toString());

        // the client encrypts with the account's public key
        byte[] der = Base64.getDecoder().decode(DecodeRulesHandle.getRsaPublicKey());
        // Encrypts with RSA and OAEP padding, base64-encodes the result and prepends the marker
        // that tells the field the value is encrypted.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String posted = "&#kdrsaencrypt#&" + Base64.getEncoder().encodeToString(cipher.doFinal("n3w".getBytes()));
        TextEdit pwd = view.getControl("pwd");
        pwd.postBack(posted, -1, -1);
        assertEquals("n3w", view.getModel().getValue("pwd"));
        TestHost.proxy(view).clear();
        view.updateView("pwd");
        assertTrue(TestHost.actions(view).isEmpty(), "the password just posted is not echoed back");

        // a part that does not decrypt keeps the model value, tells the user and sends a new key
        pwd.postBack("&#kdrsaencrypt#&AAAA", -1, -1);
        assertEquals("n3w", view.getModel().getValue("pwd"));
        // The first action is the notification, and the second carries the key that
        // getRsaPublicKey returns so the client can encrypt again.
        List<ClientAction> actions = TestHost.actions(view);
        assertEquals(ClientActions.showNotificationMessage, actions.get(0).getMethod());
        assertEquals("【pwd】字段处理异常导致修改值无效，请重试。", ((Map<?, ?>) actions.get(0).getArgs().get(0)).get("content"));
        assertEquals("retryPublicKey", actions.get(1).getMethod());
        assertEquals(DecodeRulesHandle.getRsaPublicKey(), ((Map<?, ?>) actions.get(1).getArgs().get(0)).get("publicKey"));
    }

    /**
     * Listener that records its before-click and click calls under the given name and cancels the
     * before-click when cancel is true.
     */
    private static ClickListener clicks(List<String> fired, String name, boolean cancel) {
        return new ClickListener() {
            @Override
            public void beforeClick(BeforeClickEvent evt) {
                fired.add("before" + name);
                evt.setCancel(cancel);
            }

            @Override
            public void click(ClickEvent evt) {
                fired.add("click" + name);
            }
        };
    }

    @Test
    public void overLongTextIsRefusedAndListenersFireInRegistrationOrder() {
        TextEdit name = view.getControl("name");
        // abcdef has 6 characters, one over the limit of 5.
        KDBizException e = assertThrows(KDBizException.class, () -> name.postBack("abcdef", -1, -1));
        assertEquals("字段“Name”输入长度超出限定范围[0,5]。", e.getMessage());
        // This value has 7 characters but 5 once trimmed, so it passes, and the model keeps the
        // untrimmed text.
        name.postBack(" abcde ", -1, -1);
        assertEquals(" abcde ", view.getModel().getValue("name"), "the trimmed length is checked");
        // In view status the field is locked, so the post is refused and the model keeps its
        // value.
        view.setStatus(OperationStatus.VIEW);
        e = assertThrows(KDBizException.class, () -> name.postBack("x", -1, -1));
        assertEquals("无法修改锁定字段Name的值。", e.getMessage());
        assertEquals(" abcde ", view.getModel().getValue("name"));

        List<String> fired = new ArrayList<>();
        name.addClickListener(clicks(fired, "1", false));
        name.addButtonClickListener(clicks(fired, "2", false));
        name.addHyperClickListener(evt -> fired.add("link1:" + evt.getFieldName() + evt.getRowIndex()));
        name.addHyperClickListener(evt -> fired.add("link2"));
        name.addEnterKeyListener(evt -> fired.add("enter1:" + evt.getContent()));
        name.addEnterKeyListener(evt -> fired.add("enter2"));
        name.click();
        name.hyperLinkClick();
        name.enterKeyEvent("typed");
        // Every before-click handler runs before any click handler, across both click and
        // button-click listeners; the hyperlink event carries the field name and row index -1.
        assertEquals(Arrays.asList("before1", "before2", "click1", "click2", "link1:name-1", "link2", "enter1:typed",
                "enter2"), fired);

        fired.clear();
        // A third listener that cancels its before-click runs after the earlier before-clicks, and
        // then no click handler fires at all, including the earlier ones.
        name.addClickListener(clicks(fired, "3", true));
        name.click();
        assertEquals(Arrays.asList("before1", "before2", "before3"), fired, "a cancelled before-click stops every click");
    }
}
