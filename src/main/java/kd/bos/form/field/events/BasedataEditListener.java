package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener of a basedata field's binding: afterBindingData runs once the binding value is read,
 * so a plugin can change the display or edit-search property per record.
 */
@SdkPublic
public interface BasedataEditListener {

    default void afterBindingData(AfterBindingDataEvent e) {
    }
}
