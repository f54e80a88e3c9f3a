package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener asked before a basedata field opens its quick-add form.
 */
@SdkPublic
@FunctionalInterface
public interface BeforeQuickAddNewListener {

    void beforeQuickAddNew(BeforeQuickAddNewEvent e);
}
