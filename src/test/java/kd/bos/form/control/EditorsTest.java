/*
 * Checks the text-bearing editors against the test host: RichTextEditor's send, post and size cap;
 * CodeEdit's storage of text and selection and its hint listeners; and KingScriptEdit's module and
 * code-fragment requests. Values posted by the client are base64-encoded with KDEncodeUtil, as enc
 * does, and the tests expect decoded text when reading back. KingScriptEdit relies on static
 * registries that outlive a single test: the engine's module types, shared export modules,
 * scriptlets and the engine-pool flag. tearDown therefore sets the flag back to ready and clears
 * every one of those registries.
 */
package kd.bos.form.control;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.ClientActions;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.CodeEditListener;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.testing.TestHost;
import kd.bos.utils.KDEncodeUtil;
import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.engine.ModuleExports;
import kd.sdk.kingscript.scriptlet.ScriptletInfoJson;
import kd.sdk.kingscript.scriptlet.ScriptletService;
import kd.sdk.kingscript.scriptlet.ScriptletTreeJson;

/** Rich text editor; code editors. */
@SuppressWarnings("unchecked")
public class EditorsTest {
    /**
     * Prefix of each module fetch path; the module's file name is appended to it as it is.
     */
    private static final String API = "/serverscript/getScript.do?withVersion=true&path=";

    @BeforeEach
    public void setUp() {
        TestHost.reset();
    }

    @AfterEach
    public void tearDown() {
        ProjectInitializerManager.setEnginePoolReady(true);
        KingScriptEngine.clearModules();
        ModuleExports.clear();
        ScriptletService.clear();
    }

    /** What the client posts: its text encoded. */
    private static String enc(String text) {
        return KDEncodeUtil.kdEncoding("base64", text);
    }

    /**
     * Builds a keyed design-time control through its no-arg constructor; a reflective failure is
     * rethrown unchecked so the tests need no throws clause.
     */
    private static <T extends Control> T control(Class<T> type, String key) {
        try {
            T c = type.newInstance();
            c.setKey(key);
            return c;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Last action recorded for the view; List.get throws when nothing was recorded.
     */
    private static ClientAction last(IFormView view) {
        List<ClientAction> actions = TestHost.actions(view);
        return actions.get(actions.size() - 1);
    }

    @Test
    public void richTextSetTextPostsItGetTextDecodesAndFocusReachesListeners() {
        IFormView view = TestHost.open("demo_editors", control(RichTextEditor.class, "rich"));
        RichTextEditor rich = view.getControl("rich");
        ClientViewProxy proxy = TestHost.proxy(view);

        // setText sends the value to the client as field property v and then posts it back on the
        // server side, so getText sees it without a client round trip.
        rich.setText("<p>hi</p>");
        assertEquals("setFieldProperty", proxy.getActions().get(0).getMethod());
        assertEquals(asList("v", "<p>hi</p>"), proxy.getActions().get(0).getArgs());
        assertEquals("postBack", proxy.getActions().get(1).getMethod());
        assertEquals("<p>hi</p>", rich.getText());

        // the client posts its value encoded; it is read back decoded
        rich.postBack(enc("<b>你好</b>"));
        assertEquals("<b>你好</b>", rich.getText());
        assertEquals("<b>你好</b>", rich.decode(enc("<b>你好</b>")));

        List<Boolean> seen = new ArrayList<>();
        // Adding a focus listener updates the control's client metadata with fireFocusEvent set to
        // true, which the next asserts check.
        rich.addInputFocusListener(e -> seen.add(((RichTextEditor) e.getSource()).isFireFocus()));
        assertEquals(ClientActions.updateControlMetadata, last(view).getMethod());
        List<Object> paras = (List<Object>) last(view).getArgs().get(0);
        assertEquals("rich", paras.get(0));
        assertEquals(true, ((Map<?, ?>) paras.get(1)).get("fireFocusEvent"));
        // inputFocus calls the listener with the editor as event source, whose isFireFocus is
        // already true.
        rich.inputFocus(true);
        assertEquals(asList(true), seen);

        // setFocus with no argument is sent with -1 as its first argument.
        rich.setFocus();
        assertEquals("setFocus", last(view).getMethod());
        assertEquals(-1, last(view).getArgs().get(0));
    }

    @Test
    public void richTextOverMaxSizeShowsTipAndIsCutToTheCap() {
        RichTextEditor r = control(RichTextEditor.class, "rich");
        // The cap is set in megabytes, so 1 gives 1024 * 1024 bytes; every x below is one byte in
        // UTF-8.
        r.setMaxRichTextLength(1); // 1 MB
        IFormView view = TestHost.open("demo_editors", r);
        RichTextEditor rich = view.getControl("rich");
        int cap = 1024 * 1024;
        char[] text = new char[cap];
        Arrays.fill(text, 'x');

        rich.setText(new String(text)); // exactly the cap: kept whole, no tip
        assertEquals("setFieldProperty", TestHost.actions(view).get(0).getMethod());
        assertEquals(cap, rich.getText().length());

        TestHost.proxy(view).clear();
        // Two bytes over the cap: the tip reports the full size, cap + 2 = 1048578 B, and both
        // what is sent and what is kept are cut to the first cap bytes, which drops yz.
        rich.setText(new String(text) + "yz");
        ClientAction tip = TestHost.actions(view).get(0);
        assertEquals(ClientActions.showNotificationMessage, tip.getMethod());
        Map<String, Object> param = (Map<String, Object>) tip.getArgs().get(0);
        assertEquals("tip", param.get("type"));
        assertTrue(param.get("content").toString().contains((cap + 2) + " B"));
        assertEquals(cap, ((String) TestHost.actions(view).get(1).getArgs().get(1)).length());
        assertEquals(new String(text), rich.getText());

        // the cap falls after the first of the three bytes of the last character: it is dropped whole
        rich.setText(new String(text, 0, cap - 1) + "中");
        assertEquals(new String(text, 0, cap - 1), rich.getText());
    }

    @Test
    public void codeEditKeepsTextInViewStateOrMergedInPageCacheWithSelection() {
        // Only codesel sends selections; code stays on the plain view-state path.
        CodeEdit withSelection = control(CodeEdit.class, "codesel");
        withSelection.setSendSelection(true);
        IFormView view = TestHost.open("demo_editors", control(CodeEdit.class, "code"), withSelection);

        CodeEdit code = view.getControl("code");
        code.setText("a=1");
        assertEquals(asList("setFieldProperty", "postBack"),
                asList(TestHost.actions(view).get(0).getMethod(), TestHost.actions(view).get(1).getMethod()));
        // Without selection support the posted value is a plain encoded string.
        code.postBack(enc("b=2"));
        assertEquals("b=2", code.getText());
        assertNull(code.getSelectionText(), "no selection is sent without SendSelection");

        CodeEdit sel = view.getControl("codesel");
        // Before any post the selection editor reads empty text rather than null.
        assertEquals("", sel.getText(), "nothing posted yet");
        Map<String, Object> post = new HashMap<>();
        post.put("v", enc("x=1;"));
        post.put("selection", enc("x"));
        // With selection support the client posts a map of v and selection, and decode decodes
        // both; the second post carries only selection yet the earlier text remains, so stored
        // data is merged rather than replaced.
        sel.postBack(sel.decode(post));
        sel.postBack(sel.decode(new HashMap<>(Collections.singletonMap("selection", enc("1")))));
        assertEquals("x=1;", sel.getText());
        assertEquals("1", sel.getSelectionText());
        // The merged data is kept in the page cache under the control key plus _pd, in encoded
        // form.
        String cached = view.getPageCache().get("codesel_pd");
        assertTrue(cached.startsWith(KDEncodeUtil.HEADER), "stored encoded");
        assertTrue(KDEncodeUtil.kdDecoding(cached).contains("x=1;"));

        TestHost.proxy(view).clear();
        // On the selection editor, setText sends only setFieldProperty, without the postBack seen
        // for code, and clears the stored selection to empty.
        sel.setText("y=2");
        assertEquals("y=2", sel.getText());
        assertEquals("", sel.getSelectionText(), "setText replaces the stored selection");
        assertEquals(1, TestHost.actions(view).size(), "only the field property goes to the client");

        List<String> hints = new ArrayList<>();
        // Hints and custom hints each have their own listener; each call below reaches its
        // matching listener with the word map as passed.
        sel.addHintsListener(new CodeEditListener() {
            @Override
            public void getHints(Map<String, Object> word) {
                hints.add("hints:" + word.get("w"));
            }
        });
        sel.addCustomHintsListerner(new CodeEditListener() {
            @Override
            public void customHints(Map<String, Object> word) {
                hints.add("custom:" + word.get("w"));
            }
        });
        sel.getHints(Collections.singletonMap("w", "se"));
        sel.getCustomHints(Collections.singletonMap("w", "fr"));
        assertEquals(asList("hints:se", "custom:fr"), hints);
    }

    @Test
    public void kingScriptModulesAreMergedIntoFetchPaths() {
        IFormView view = TestHost.open("demo_editors", control(KingScriptEdit.class, "ks"));
        KingScriptEdit ks = view.getControl("ks");
        // Module types are registered out of order across two modules; the fetch list is expected
        // sorted by file name, a to d, and the unknown module adds no path.
        KingScriptEngine.registerModuleTypes("@cosmic/sdk", asList("b.d.ts", "d.d.ts"));
        KingScriptEngine.registerModuleTypes("mine", asList("a.d.ts", "c.d.ts"));
        ModuleExports.registerSharedExportModules("@cosmic/sdk");

        ks.requestModule(Collections.singletonMap("modules", asList("@cosmic/sdk", "mine", "unknown")));
        assertEquals("setCodeEditorModules", last(view).getMethod());
        assertEquals("ks", last(view).getKey());
        assertEquals(asList(API + "a.d.ts", API + "b.d.ts", API + "c.d.ts", API + "d.d.ts"), last(view).getArgs().get(0));

        // no modules asked: nothing is sent
        int count = TestHost.actions(view).size();
        // A request map without a modules key sends nothing to the client.
        ks.requestModule(Collections.singletonMap("other", 1));
        assertEquals(count, TestHost.actions(view).size());

        // engine pool not ready: a tip, then an empty list
        ProjectInitializerManager.setEnginePoolReady(false);
        TestHost.proxy(view).clear();
        ks.requestModule(Collections.singletonMap("modules", asList("mine")));
        assertEquals(ClientActions.showNotificationMessage, TestHost.actions(view).get(0).getMethod());
        assertEquals("tip", ((Map<String, Object>) TestHost.actions(view).get(0).getArgs().get(0)).get("type"));
        assertEquals(Collections.emptyList(), last(view).getArgs().get(0));
    }

    @Test
    public void kingScriptFragmentsComeFromScriptletService() {
        IFormView view = TestHost.open("demo_editors", control(KingScriptEdit.class, "ks"));
        KingScriptEdit ks = view.getControl("ks");
        // Registers one scriptlet, id s1, in group basic.
        ScriptletInfoJson loop = new ScriptletInfoJson("s1", "Loop", "basic", "for (;;) {}");
        ScriptletService.register(loop);

        // The fragment tree groups scriptlets under a node named for their group, with each
        // scriptlet as a child.
        ks.getCodeEditorFragmentTree();
        assertEquals("setCodeEditorFragmentTree", last(view).getMethod());
        List<ScriptletTreeJson> tree = (List<ScriptletTreeJson>) last(view).getArgs().get(0);
        assertEquals("basic", tree.get(0).getName());
        assertEquals("s1", tree.get(0).getChildren().get(0).getId());

        // A fragment is sent as the registered object itself; an unknown id sends null instead of
        // failing.
        ks.getCodeEditorFragment("s1");
        assertEquals("setCodeEditorFragment", last(view).getMethod());
        assertSame(loop, last(view).getArgs().get(0));
        ks.getCodeEditorFragment("none");
        assertNull(last(view).getArgs().get(0));
    }
}
