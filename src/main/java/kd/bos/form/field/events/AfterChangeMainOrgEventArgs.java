package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Arguments of the notice sent to main-org change listeners after the main organization of a
 * bill has been changed.
 */
@SdkPublic
public class AfterChangeMainOrgEventArgs {
}
