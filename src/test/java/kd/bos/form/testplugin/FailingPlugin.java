package kd.bos.form.testplugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Test plugin whose construction fails. */
public class FailingPlugin extends AbstractFormPlugin {
    public FailingPlugin() {
        throw new IllegalStateException("boom");
    }
}
