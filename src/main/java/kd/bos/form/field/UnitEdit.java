package kd.bos.form.field;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Measurement unit field: a basedata field of units whose number format follows the material of
 * its row (the entry grid rebuilds the row's format when that material changes).
 */
@KSObject
@SdkPublic
public class UnitEdit extends BasedataEdit {
}
