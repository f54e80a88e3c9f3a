package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener asked before a filter grid opens (or queries) the F7 list of a basedata filter field.
 */
@SdkPublic
@FunctionalInterface
public interface BeforeFilterF7SelectListener {

    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
