package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener asked before a flex field shows its editing panel.
 */
@SdkPublic
@FunctionalInterface
public interface ShowFlexEditListener {

    void showFlexEdit(ShowFlexEditEvent e);
}
