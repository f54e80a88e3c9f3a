/*
 * Tests how a custom error locks a page and how the next client request is then interrupted.
 * CatchCustomErrorHandler checks whether a KDException carries an error code from its table. If it
 * does, it writes interrupt flags, a message type and a message into the page cache.
 * InterruptNextRequestHandler.checkAndInterruptNextRequest reads those flags on a later request.
 * It either returns "" to let the request through or returns a JSON list of client actions, each
 * with an "a" name and "p" parameters, and it may close the view.
 */
package kd.bos.form.exception;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ClientActions;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.PageCache;
import kd.bos.testing.TestHost;

/** Interrupt requests after a custom error. */
public class InterruptNextRequestTest {
    /**
     * Page-cache key of the flag that turns interruption on; the other keys are read inline.
     */
    private static final String ISSHOULD = "formview.interruptnextrequest.isshould";

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        // The form needs a btnok control for the click request below.
        TestHost.putForm("demo_form", null, TestHost.control("btnok"));
    }

    private static IFormView open(ShowType showType) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_form");
        p.getOpenStyle().setShowType(showType);
        return TestHost.open(p);
    }

    /**
     * Builds a request of one call with the method name and args the handler inspects.
     */
    private static List<Map<String, Object>> request(String methodName, Object args) {
        Map<String, Object> call = new HashMap<>();
        call.put("methodName", methodName);
        call.put("args", args);
        return Collections.singletonList(call);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static List<Map<String, Object>> actions(String json) {
        return (List) SerializationUtils.fromJsonStringToList(json, Map.class);
    }

    @Test
    public void customErrorClosesRootPageOnNextRequestButLetsReleasePass() {
        IFormView view = open(ShowType.NewWindow);
        // BOS_RULEACTION_EXCEEDLIMITCOUNT is one of the table codes, so the exception below locks
        // the page.
        ErrorCode code = CatchCustomErrorHandler.createErrorCode(CatchCustomErrorHandler.BOS_RULEACTION_EXCEEDLIMITCOUNT);

        ErrorCode result = CatchCustomErrorHandler.isCustomErrorAndLockPage(view, new KDException(code));

        assertSame(code, result);
        IPageCache cache = view.getPageCache();
        assertEquals("true", cache.get(ISSHOULD));
        assertEquals("true", cache.get("formview.interruptnextrequest.iscolsewindow"));
        assertEquals("showMessage", cache.get("formview.interruptnextrequest.msgtype"));
        String msg = cache.get("formview.interruptnextrequest.msg");
        assertTrue(msg.contains(code.getMessage()), msg);

        // A "release" call is let through even while locked: nothing is sent and the view stays
        // open.
        assertEquals("", InterruptNextRequestHandler.checkAndInterruptNextRequest(request("release", null), view));
        assertFalse(((FormView) view).isClosed());
        assertTrue(TestHost.actions(view).isEmpty());

        List<Map<String, Object>> acts = actions(
                InterruptNextRequestHandler.checkAndInterruptNextRequest(request("click", "btnok"), view));
        assertEquals(2, acts.size());
        assertEquals("closeBrowserPage", acts.get(0).get("a"));
        assertEquals(view.getPageId(), ((Map<?, ?>) ((List<?>) acts.get(0).get("p")).get(0)).get("pageId"));
        assertEquals("showMessage", acts.get(1).get("a"));
        assertEquals(msg, ((Map<?, ?>) ((List<?>) acts.get(1).get("p")).get(0)).get("msg"));
        assertTrue(((FormView) view).isClosed());
        assertEquals(ClientActions.closeWindow, TestHost.actions(view).get(0).getMethod());

        // The flags stay: with close on, even afterConfirm is interrupted again.
        assertFalse(InterruptNextRequestHandler.checkAndInterruptNextRequest(request("afterConfirm", null), view).isEmpty());
    }

    @Test
    public void onlyTableCodesOfKDExceptionsLockThePage() {
        // A code missing from the table becomes UNKNOWN_ERROR, whose message is that code's
        // description.
        assertEquals(CatchCustomErrorHandler.UNKNOWN_ERROR, CatchCustomErrorHandler.createErrorCode("abc").getCode());
        assertEquals(CatchCustomErrorHandler.getErrorDesc(CatchCustomErrorHandler.UNKNOWN_ERROR),
                CatchCustomErrorHandler.createErrorCode("abc").getMessage());
        assertNull(CatchCustomErrorHandler.getErrorDesc(""));
        assertEquals("", CatchCustomErrorHandler.getErrorDesc("abc"));
        assertFalse(CatchCustomErrorHandler.getErrorDesc(CatchCustomErrorHandler.BOS_RULEACTION_EXCEEDLIMITCOUNT).isEmpty());

        PageCache cache = new PageCache("p1");
        // A code outside the table, an exception that is not a KDException, and a null cache all
        // return null and write nothing.
        assertNull(CatchCustomErrorHandler.isCustomErrorAndLockPage(cache, new KDException(new ErrorCode("other.code", "x"))));
        assertNull(CatchCustomErrorHandler.isCustomErrorAndLockPage(cache,
                new RuntimeException(CatchCustomErrorHandler.UNKNOWN_ERROR)));
        assertNull(CatchCustomErrorHandler.isCustomErrorAndLockPage((IPageCache) null,
                new KDException(CatchCustomErrorHandler.createErrorCode("abc"))));
        assertTrue(cache.getAll().isEmpty());

        ErrorCode unknown = CatchCustomErrorHandler.createErrorCode("abc");
        // UNKNOWN_ERROR itself counts as a table code, so it locks the page.
        assertSame(unknown, CatchCustomErrorHandler.isCustomErrorAndLockPage(cache, new KDException(unknown)));
        assertEquals("true", cache.get(ISSHOULD));
    }

    @Test
    public void withoutCloseFlagDialogAndCloseCallsPassAndOthersGetOnlyThePrompt() {
        IFormView view = open(ShowType.NewWindow);
        // The three-argument param sets no close flag.
        InterruptNextRequestHandler.setShouldInterruptNextRequest(
                new InterruptNextRequestParam(true, "ShowNotificationMsg", "stop"), view.getPageCache());

        // Without close, dialog-answer and close calls pass, including the bar_close toolbar item.
        assertEquals("", InterruptNextRequestHandler.checkAndInterruptNextRequest(request("afterConfirm", null), view));
        assertEquals("", InterruptNextRequestHandler.checkAndInterruptNextRequest(request("close", null), view));
        assertEquals("", InterruptNextRequestHandler.checkAndInterruptNextRequest(
                request("itemClick", Collections.singletonList("bar_close")), view));

        // Any other call gets only the prompt, in the stored message type with the message as
        // "content", and the view stays open.
        List<Map<String, Object>> acts = actions(InterruptNextRequestHandler.checkAndInterruptNextRequest(
                request("itemClick", Collections.singletonList("bar_save")), view));
        assertEquals(1, acts.size());
        assertEquals("ShowNotificationMsg", acts.get(0).get("a"));
        assertEquals("stop", ((Map<?, ?>) ((List<?>) acts.get(0).get("p")).get(0)).get("content"));
        assertFalse(((FormView) view).isClosed());
    }

    @Test
    public void innerPageGetsCloseWindowAndEmptyOrOffRequestsDoNothing() {
        IFormView view = open(ShowType.MainNewTabPage);
        // The four-argument param turns close on; the message type "other" is not one that builds
        // a prompt.
        InterruptNextRequestHandler.setShouldInterruptNextRequest(
                new InterruptNextRequestParam(true, "other", "ignored", true), view.getPageCache());
        List<Map<String, Object>> acts = actions(
                InterruptNextRequestHandler.checkAndInterruptNextRequest(request("click", null), view));
        assertEquals(1, acts.size(), "an unknown message type gives no prompt");
        // A page shown as a main tab gets closeWindow instead of the closeBrowserPage a new window
        // gets.
        assertEquals("closeWindow", acts.get(0).get("a"));

        IFormView quiet = open(ShowType.MainNewTabPage);
        InterruptNextRequestHandler.setShouldInterruptNextRequest(
                new InterruptNextRequestParam(false, "showMessage", "x", true), quiet.getPageCache());
        assertNull(quiet.getPageCache().get(ISSHOULD));
        InterruptNextRequestHandler.setShouldInterruptNextRequest(
                new InterruptNextRequestParam(true, "showMessage", ""), quiet.getPageCache());
        assertEquals("true", quiet.getPageCache().get(ISSHOULD));
        // The flag is on, but with close off and no message, no action is produced and the request
        // passes.
        assertEquals("", InterruptNextRequestHandler.checkAndInterruptNextRequest(request("click", null), quiet),
                "neither close nor prompt stored");
    }
}
