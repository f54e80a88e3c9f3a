/*
 * An operation defined in a form's metadata, as FormOperateTypes builds it from the operation's
 * stored definition.
 */
package kd.bos.form.operate;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class FormOperate extends AbstractOperate {
}
