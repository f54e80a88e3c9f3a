package kd.bos.form.testplugin;

import kd.bos.card.ICardPlugin;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Test form/card plugin: notes in the page cache that the host initialized it. */
public class RecordingPlugin extends AbstractFormPlugin implements ICardPlugin {
    @Override
    public void initialize() {
        getView().getPageCache().put("java", "initialized");
    }
}
