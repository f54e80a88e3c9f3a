package kd.bos.form.flex;

import kd.sdk.annotation.SdkPublic;

/**
 * Marks a field control generated for one dimension of a flex field (its key is
 * "$$&lt;flexKey&gt;__&lt;flexField&gt;"); it reads and writes the flex model of its flex field.
 */
@SdkPublic
public interface IFieldFlexEdit {
}
