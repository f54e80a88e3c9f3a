/*
 * Checks the single line the form behaviour error reporter writes to System.err. report captures
 * that output while the reporter built from a LogObject runs. Field values come from the
 * RequestContext returned by TestHost.reset, from the thread's OperationContext and from tags
 * added to the LogObject. tearDown clears the OperationContext so a context set by one test isn't
 * seen by the next.
 */
package kd.bos.form.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.testing.TestHost;

/** Behaviour error report. */
public class FormBehaviorErrorReporterTest {
    private RequestContext rc;

    @BeforeEach
    public void setUp() {
        // The context is kept so a test can set the trace id and read back the account id the
        // output must contain.
        rc = TestHost.reset();
    }

    @AfterEach
    public void tearDown() {
        OperationContext.set(null);
    }

    /** Runs the reporter and returns what it wrote to System.err. */
    private static String report(LogObject lo) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // Output is captured as UTF-8 because the expected text uses full-width colons and commas.
        // The finally block puts the real stream back even when report throws.
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            IFormBehaviorReporter.createErrorReporter(lo).report();
        } finally {
            System.setErr(old);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void reportsOperationContextAndAddedTagsInOneLine() throws Exception {
        rc.setTraceId("trace9");
        OperationContext oc = new OperationContext();
        oc.setAppId("app1");
        oc.setFormId("demo_form");
        oc.setOpKey("save");
        oc.setOpMethod("itemClick");
        OperationContext.set(oc);

        LogObject lo = new LogObject();
        lo.add(LogObject.KEY_ERRTITLE, "Save failed");
        lo.add(LogObject.KEY_THROWABLECLASSNAME, NullPointerException.class.getName());
        // A blank formId tag and an empty-key tag are added; the expected output still shows
        // formId 'demo_form' from the operation context.
        lo.add(LogObject.KEY_FORMID, " ");
        lo.add("", "ignored");
        StringBuilder content = new StringBuilder();
        // The 10300 letters are longer than the 10240-character cap; the expected text keeps the
        // first 10237 and adds "...", giving exactly 10240.
        for (int i = 0; i < 10300; i++) {
            content.append((char) ('a' + i % 26));
        }
        lo.add(LogObject.KEY_ERRCONTENT, content.toString());

        String out = report(lo);

        // \R matches any line break, so this proves the whole report, including the long content,
        // fits on one line.
        assertEquals(1, out.trim().split("\\R").length, out);
        assertTrue(out.startsWith("ERROR " + FormBehaviorErrorReporter.class.getName()), out);
        assertTrue(out.contains("accountId：'" + rc.getAccountId() + "'，userId：'1'，formId：'demo_form'，appId：'app1'，"
                + "callKey：'itemClick'，op：'save'，traceId：'trace9'，throwableClassName：'java.lang.NullPointerException'，"
                + "errTitle：'Save failed'"), out);
        String expected = "errContent：'" + content.substring(0, 10237) + "...'";
        assertTrue(out.contains(expected), "content cut to 10240 chars");
    }

    @Test
    public void missingValuesAreEmptyAndOpMethodStandsInForCallKey() throws Exception {
        // With no request context, accountId, userId and traceId come out empty instead of
        // failing.
        RequestContext.set(null);
        LogObject lo = new LogObject();
        // With no callKey tag, the opMethod tag is shown as callKey.
        lo.add(LogObject.KEY_OPMETHOD, "click");
        String out = report(lo);
        assertTrue(out.contains("accountId：''，userId：''，formId：''，appId：''，callKey：'click'，op：''，traceId：''"), out);

        OperationContext oc = new OperationContext();
        oc.setOpMethod("click");
        OperationContext.set(oc);
        LogObject seeded = new LogObject();
        // An explicit callKey tag wins over the opMethod "click" set in the operation context.
        seeded.add(LogObject.KEY_CALLKEY, "btnok");
        assertTrue(report(seeded).contains("callKey：'btnok'"));
    }
}
