package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener asked before a basedata field writes its F7 selection into the model.
 */
@SdkPublic
@FunctionalInterface
public interface BeforeBasedataSetValueListener {

    void beforeBasedataSetValue(BeforeBasedataSetValueEvent e);
}
