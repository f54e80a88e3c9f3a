package kd.bos.form.testplugin;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;

/** Test control that ControlTypes does not register, with a LocaleString property. */
public class TestLabel extends Control {
    private LocaleString text;

    @SimplePropertyAttribute
    public LocaleString getText() {
        return text;
    }

    public void setText(LocaleString text) {
        this.text = text;
    }
}
