package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener of a main-org field: asked before the main organization changes (and may cancel it),
 * told after the change is done. Both methods have empty defaults.
 */
@SdkPublic
public interface MainOrgChangeListener {

    default void beforeChangeMainOrg(BeforeChangeMainOrgEventArgs e) {
    }

    default void afterChangeMainOrg(AfterChangeMainOrgEventArgs e) {
    }
}
