/*
 * The root control of a form's layout: the container that holds every other control of the form.
 * A form's runtime metadata is one FormRoot.
 */
package kd.bos.form.container;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class FormRoot extends Container {
}
