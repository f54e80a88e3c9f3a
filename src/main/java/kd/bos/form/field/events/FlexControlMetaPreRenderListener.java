package kd.bos.form.field.events;

import kd.bos.form.flex.event.FlexControlMetaPreRenderEvent;
import kd.sdk.annotation.SdkPublic;

/**
 * Listener that may adjust the control metadata of a flex field's dimensions (visibility, lock,
 * must-input) before the panel is rendered.
 */
@SdkPublic
@FunctionalInterface
public interface FlexControlMetaPreRenderListener {

    void flexControlMetaPreRender(FlexControlMetaPreRenderEvent e);
}
