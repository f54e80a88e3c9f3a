/*
 * Tests BeforeDoOperationEventArgs: its cancel flag and message, conditional plugin overrides in
 * FormViewPluginProxy that match on the source operation's key, and a background-run flag that can
 * be switched off but not back on.
 */
package kd.bos.form.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.testplugin.RecordingPlugin;
import kd.bos.testing.TestHost;

/** BeforeDoOperationEventArgs as plugins and the view's plugin proxy use it. */
class OperationEventsTest {

    /**
     * Wraps a FormOperate with the given key as the event source, which is what a
     * "source.operateKey" condition reads.
     */
    private static BeforeDoOperationEventArgs before(String operateKey) {
        FormOperate op = new FormOperate();
        op.setOperateKey(operateKey);
        return new BeforeDoOperationEventArgs(op);
    }

    @Test
    void handlersCancelAnOperationAndOverridesMatchItsKey() {
        TestHost.reset();
        IFormView view = TestHost.open("opev_open");
        FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
        Map<String, Object> onSave = Collections.<String, Object>singletonMap("source.operateKey", "save");
        // Registers RecordingPlugin's beforeDoOperation as overridden only when the event source's
        // operate key is "save".
        proxy.addOverride(RecordingPlugin.class.getName(), "beforeDoOperation", onSave, BeforeDoOperationEventArgs.class);

        BeforeDoOperationEventArgs save = before("save");
        save.setCancel(true);
        save.setCancelMessage("number is empty");

        assertTrue(save.isCancel());
        assertEquals("number is empty", save.getCancelMessage());
        // The key "save" meets the condition, so the method counts as overridden; "delete" does
        // not.
        assertFalse(proxy.isNotOverride(RecordingPlugin.class, "beforeDoOperation", save, BeforeDoOperationEventArgs.class));
        assertTrue(proxy.isNotOverride(RecordingPlugin.class, "beforeDoOperation", before("delete"), BeforeDoOperationEventArgs.class));
        // a source that is not an operation exposes no key, so the conditional override does not apply
        assertTrue(proxy.isNotOverride(RecordingPlugin.class, "beforeDoOperation",
                new BeforeDoOperationEventArgs(view), BeforeDoOperationEventArgs.class));
    }

    @Test
    void backgroundRunningCanOnlyBeTurnedOff() {
        BeforeDoOperationEventArgs e = before("submit");
        // Background running starts on; setting true again keeps it on.
        assertTrue(e.isEnableRunBackGround());
        e.setEnableRunBackGround(true);
        assertTrue(e.isEnableRunBackGround());
        e.setEnableRunBackGround(false);
        // Once turned off, setting it true again has no effect.
        e.setEnableRunBackGround(true);
        assertFalse(e.isEnableRunBackGround());
    }
}
