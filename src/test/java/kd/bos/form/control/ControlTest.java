/*
 * Exercises the base Control against a test host: a control built from design metadata, its
 * post-back path into view state, the map it builds for the client, and the size limit on posted
 * text. Each test starts from TestHost.reset(). The system property that sets the post limit is
 * cleared after each test, so a limit set in one test does not carry into the next.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.config.RateLimiterConfiguration;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.testing.TestHost;

/** Control basics. */
public class ControlTest {

    @BeforeEach
    public void setUp() {
        TestHost.reset();
    }

    @AfterEach
    public void tearDown() {
        System.clearProperty(RateLimiterConfiguration.LARGE_TEXT_POST_LIMIT_SIZE);
    }

    @Test
    public void controlFromMetadataIsWiredToViewPostsDecodedValueAndDescribesItself() {
        Control btn = TestHost.control("BtnOk");
        btn.setCustomeStyles("{\"fs\":12}");
        btn.setInvisible(true);
        btn.setLock("new,edit");
        IFormView view = TestHost.open("demo_ctl", btn);

        Control c = view.getControl("btnok");
        assertNotSame(btn, c, "the view builds its controls from the stored metadata");
        assertSame(view, c.getView());
        assertSame(view.getModel(), c.getModel());
        // visibility and lock come through the metadata as designed
        assertTrue(c.isInvisible());
        assertEquals("new,edit", c.getLock());

        // as the host does with a posted value: decode (a pass-through here), then postBack
        c.postBack(c.decode("v1"));
        // The host records client actions in order, so the last one is the post-back just issued.
        List<ClientAction> actions = TestHost.actions(view);
        ClientAction last = actions.get(actions.size() - 1);
        assertEquals("postBack", last.getMethod());
        assertEquals("BtnOk", last.getKey());
        // Actions and view state use the key as it was set, "BtnOk", while the client config id
        // checked below is the lower-case form.
        assertEquals("v1", TestHost.proxy(view).getViewState("BtnOk"));

        Map<String, Object> config = c.createClientConfig();
        assertEquals("btnok", config.get("id"));
        assertEquals("{\"fs\":12}", config.get("cstyles"));
        // gr is expected to be 1 whether or not a key or styles are set, as the next test also
        // shows.
        assertEquals(1, config.get("gr"));
    }

    @Test
    public void clientConfigWithoutKeyOrStylesLeavesThemOut() {
        // A control with no key and no custom styles: the id and cstyles entries must be absent,
        // not present with a null value.
        Map<String, Object> config = new Control().createClientConfig();
        assertFalse(config.containsKey("id"));
        assertFalse(config.containsKey("cstyles"));
        assertEquals(1, config.get("gr"));
    }

    @Test
    public void postedTextOverLimitIsRefusedByUtf8BytesWhileOtherValuesPass() {
        // A limit of 6 bytes is read from a system property, which tearDown clears again.
        System.setProperty(RateLimiterConfiguration.LARGE_TEXT_POST_LIMIT_SIZE, "6");
        CodeEdit code = new CodeEdit();
        code.setKey("code");
        IFormView view = TestHost.open("demo_ctl", code);
        CodeEdit c = view.getControl("code");

        c.postBack("abcdef"); // 6 bytes: exactly the limit passes
        assertEquals("abcdef", TestHost.proxy(view).getViewState("code"));
        // three characters, but 7 UTF-8 bytes
        assertThrows(RuntimeException.class, () -> c.postBack("中文x"));
        // A refused post leaves the previous view state as it was.
        assertEquals("abcdef", TestHost.proxy(view).getViewState("code"));
        // values that are not text are not measured
        c.postBack(12345678);
        assertEquals(12345678, TestHost.proxy(view).getViewState("code"));
        // Null is stored as a value, so the view state reads back null rather than the earlier
        // number.
        c.postBack(null);
        assertNull(TestHost.proxy(view).getViewState("code"));
    }
}
