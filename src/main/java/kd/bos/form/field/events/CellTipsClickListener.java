package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when a tip in a field's cell is clicked.
 */
@SdkPublic
@FunctionalInterface
public interface CellTipsClickListener {

    void clickTips(CellTipsClickEvent e);
}
