package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told after a basedata field has written the value chosen through F7, number input or
 * a client post.
 */
@SdkPublic
@FunctionalInterface
public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent e);
}
